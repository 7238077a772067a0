/*
 * Robolectric tests for BrowserUtils's static helpers. Each test calls one helper against
 * Robolectric's emulated resources, file system, download manager, toast or dialog, and then
 * asserts on what can be seen. The only state the tests share is the application field.
 */
package com.veldaren.cometbrowser.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxScalesByDensity() {
        assertEquals(20, BrowserUtils.dpToPx(10));
    }

    @Test
    public void createEmailIntentCarriesTheMail() {
        Intent intent = BrowserUtils.createEmailIntent(app, "a@b.c", "subject", "text", "cc@b.c");
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[]{"a@b.c"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"cc@b.c"}, intent.getStringArrayExtra(Intent.EXTRA_CC));
        // A null cc address must leave out EXTRA_CC entirely, rather than adding an array that
        // holds null.
        assertNull(BrowserUtils.createEmailIntent(app, "a@b.c", "s", "t", null).getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void getWebpageIconGivesTheCachedIconForEachMode() {
        Bitmap normal = BrowserUtils.getWebpageIcon(app.getResources(), false);
        Bitmap dark = BrowserUtils.getWebpageIcon(app.getResources(), true);
        // sameAs compares pixels, so the normal and dark icons must really differ. The assertSame
        // calls that follow show that each mode returns the same cached Bitmap object on every
        // call.
        assertFalse(normal.sameAs(dark));
        assertSame(normal, BrowserUtils.getWebpageIcon(app.getResources(), false));
        assertSame(dark, BrowserUtils.getWebpageIcon(app.getResources(), true));
    }

    @Test
    public void withPaddingGrowsByThePadding() {
        Bitmap out = BrowserUtils.withPadding(Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888));
        // The growth is checked through dpToPx, so the test holds at any density. Each side of the
        // bitmap grows by dpToPx(4) in total, not by that amount per edge.
        assertEquals(10 + BrowserUtils.dpToPx(4), out.getWidth());
        assertEquals(6 + BrowserUtils.dpToPx(4), out.getHeight());
    }

    @Test
    public void createImageFileMakesAJpegInPictures() throws Exception {
        File file = BrowserUtils.createImageFile();
        assertTrue(file.isFile());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
        // The name must be JPEG_, then eight digits, an underscore and six digits, then any suffix
        // and .jpg.
        assertTrue(file.getName().matches("JPEG_\\d{8}_\\d{6}_.*\\.jpg"));
    }

    @Test
    public void extractDomainAndOriginPrefix() {
        assertEquals("example.com", BrowserUtils.extractDomain("http://www.example.com/a/b?c=d"));
        assertEquals("https://www.example.com", BrowserUtils.extractDomain("https://www.example.com/a"));
        assertEquals("not a url", BrowserUtils.extractDomain("not a url"));
        // The origin prefix is the scheme together with "://".
        assertEquals("https://", BrowserUtils.getOriginPrefix("https://example.com/a"));
    }

    @Test
    public void startDownloadEnqueuesTheRequest() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BrowserUtils.startDownload(activity, "http://example.com/files/report.pdf", "agent/1.0", null, false);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("http://example.com/files/report.pdf", shadowOf(request).getUri().toString());
        // Headers are stored in order, so the user agent must be the first and only header added.
        assertEquals(Pair.create("User-Agent", "agent/1.0"), shadowOf(request).getRequestHeaders().get(0));
        // The saved name is guessed from the last segment of the url path, here report.pdf.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/report.pdf"));
    }

    @Test
    public void clearCacheRemovesTheCachedFiles() throws Exception {
        // The nested file inside a subfolder makes sure clearCache removes directories
        // recursively, not just the top-level files.
        File sub = new File(app.getCacheDir(), "sub");
        assertTrue(sub.mkdirs());
        assertTrue(new File(sub, "page.html").createNewFile());
        assertTrue(new File(app.getCacheDir(), "top.bin").createNewFile());
        BrowserUtils.clearCache(app);
        assertFalse(sub.exists());
        assertFalse(new File(app.getCacheDir(), "top.bin").exists());
    }

    @Test
    public void showToastShowsTheMessage() {
        BrowserUtils.showToast(app, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAlertDialogShowsTitleMessageAndOk() {
        BrowserUtils.showAlertDialog(Robolectric.setupActivity(Activity.class), "Title", "Message");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal queued by the click run before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getLocalIpAddressIsAnIpv4AddressOtherThanLoopback() {
        String address = BrowserUtils.getLocalIpAddress();
        // The pattern accepts four dot-separated groups of one to three digits. It does not check
        // that each group is 255 or less.
        assertTrue(address, address.matches("\\d{1,3}(\\.\\d{1,3}){3}"));
        assertFalse(address.startsWith("127."));
    }

    @Test
    public void publisherAndProductIds() {
        // The publisher id is "" until the "pbid" preference is written, and it reflects a later
        // write. The product id is a constant.
        assertEquals("", BrowserUtils.getPublisherId(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pbid", "pub7").commit();
        assertEquals("pub7", BrowserUtils.getPublisherId(app));
        assertEquals(10020, BrowserUtils.getProductId());
    }

    @Test
    public void splitEncodedListSplitsOnTheSeparator() {
        // The separator is the whole "|$|SEPARATOR|$|" string, and spaces inside items are kept.
        assertArrayEquals(new String[]{"a", "b c", "d"},
                BrowserUtils.splitEncodedList("a|$|SEPARATOR|$|b c|$|SEPARATOR|$|d"));
    }
}
