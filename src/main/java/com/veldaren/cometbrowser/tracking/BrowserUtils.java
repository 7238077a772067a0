/*
 * Collects static helpers used across the browser: dp-to-pixel conversion, cached and padded page
 * icons, email intents, image and cache files, domain extraction, download start-up, toasts and
 * alert dialogs, and analytics reporting. The event methods chain from trackEvent through
 * trackEventWithFlag and trackEventWithSource to trackEventWithParams, and each step fills in a
 * null or false default. trackSearch builds its own request. Both tracking paths share a user id
 * and a date-based user class kept in default SharedPreferences, create them on first use, and
 * send an asynchronous GET whose reply goes to a response handler.
 */
package com.veldaren.cometbrowser.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.veldaren.cometbrowser.R;
import com.veldaren.cometbrowser.activity.BrowserApp;
import com.veldaren.cometbrowser.download.DownloadHelper;

import cz.msebera.android.httpclient.conn.util.InetAddressUtils;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Utility methods for icons, files, downloads, dialogs and event tracking.
 */
public final class BrowserUtils {

    /**
     * Each bitmap is decoded on the first request in getWebpageIcon and then shared by every
     * caller for the life of the process.
     */
    private static Bitmap webpageIcon, darkWebpageIcon;

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private BrowserUtils() {
    }

    /**
     * Provides the ability to convert dp units into pixel units.
     *
     * @param dp the dp value to convert to pixels.
     * @return the pixel value.
     */
    public static int dpToPx(final int dp) {
        // Adding 0.5 before the int cast rounds to the nearest value instead of truncating; 4 dp
        // at density 2.625 gives 10.5 + 0.5 = 11.0, so 11 px. System resources are used, so the
        // density is that of the default display.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns an intent for sending an email with the given recipient, subject,
     * text and CC address.
     *
     * @return an intent to fire to start an email app
     */
    public static Intent createEmailIntent(Context context, String emailEntry, String subject, String text, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailEntry});
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // When no cc is given, the CC extra carries no address.
        intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        // The message/rfc822 type limits the choice to apps that handle email messages.
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Returns the dark icon for incognito and the regular one otherwise, decoding each only the
     * first time it is asked for; later calls return the same Bitmap instance, so callers share it
     * and must not recycle or alter it.
     */
    public static Bitmap getWebpageIcon(Resources r, boolean isIncognito) {
        Bitmap bitmap;
        if(isIncognito) {
            if(BrowserUtils.darkWebpageIcon == null) {
                BrowserUtils.darkWebpageIcon = BitmapFactory.decodeResource(r, R.drawable.ic_webpage_dark);
            }

            bitmap = BrowserUtils.darkWebpageIcon;
        }
        else {
            if(webpageIcon == null) {
                webpageIcon = BitmapFactory.decodeResource(r, R.drawable.ic_webpage);
            }

            bitmap = webpageIcon;
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap 4 dp larger in each dimension with the input drawn inside a transparent
     * border; at density 2 the padding is 8 px, so a 48x48 icon becomes 56x56 drawn at offset
     * (4,4). The input bitmap is left unchanged.
     */
    public static Bitmap withPadding(Bitmap input) {
        int padding = BrowserUtils.dpToPx(4);
        int outWidth = input.getWidth() + padding;
        int outHeight = input.getHeight() + padding;
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Clears the canvas to fully transparent, so the border area carries no color.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        // Integer division halves the padding; an odd padding such as 11 gives offset 5, which
        // leaves 6 pixels on the right and bottom.
        canvas.drawBitmap(input, padding/2, padding/2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Create a file to save an image
     *
     * @return the image created
     * @throws IOException if the file can't be created
     */
    @SuppressLint("SimpleDateFormat")
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp only resolves to the second, but createTempFile appends its own generated
        // digits after the trailing underscore, so two calls in the same second still get distinct
        // names.
        String imageFileName = "JPEG_" + timeStamp + '_';
        // Files go to the shared public Pictures directory; if it is missing or can't be written,
        // createTempFile throws IOException.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Extracts domain name from url
     *
     * @param url the url to extract the domain name from.
     * @return the domain name.
     */
    public static String extractDomain(String url) {
        // The scheme is checked before the url is trimmed, because https results keep their scheme
        // while others drop it. A null url throws NullPointerException here.
        boolean useHttps = url.startsWith("https://");
        // Strip the url of extraneous path information
        int index = url.indexOf('/', 8); // Ignore first 8 characters of protocol
        if (index != -1) {
            url = url.substring(0, index);
        }
        URI uri = null;
        try {
            // A malformed string leaves uri null, and the method then returns the trimmed url
            // unchanged.
            uri = new URI(url);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        String domain = uri != null ? uri.getHost() : null;
        // If the string was null or empty, return the url we were given
        if (domain == null || domain.isEmpty()) {
            return url;
        }
        if (useHttps) {
            return "https://" + domain;
        } else if (domain.startsWith("www.")) { // Strip www. from domain name
            domain = domain.substring(4);
        }
        return domain;
    }

    /**
     * Download a file from the given url, with the given user agent and
     * content disposition.
     * @param activity           the current Activity.
     * @param url                the url to download.
     * @param userAgent          the user-agent to use.
     * @param contentDisposition the content disposition of the download.
     * @param isIncognito        whether the download is started from incognito mode.
     */
    public static void startDownload(final Activity activity, final String url,
                                     final String userAgent, final String contentDisposition,
                                     boolean isIncognito) {
        // The guessed name appears only in the log line below; it is not passed on to
        // DownloadHelper.
        String filename = URLUtil.guessFileName(url, null, null);
        DownloadHelper.startDownload(activity, url, userAgent, contentDisposition, null, isIncognito);
        Log.i("Lightning", "Downloading" + filename);
    }

    /**
     * Deletes all the files of the browser cache directory.
     *
     * @param context the context needed to find the cache directory.
     */
    public static void clearCache(final Context context) {
        // Any exception during deletion is swallowed, so a partial clear leaves the remaining
        // files in place without reporting it.
        try {
            File file = context.getCacheDir();
            if (file != null && file.isDirectory()) {
                // deleteRecursive also removes the cache directory itself once its contents are
                // gone.
                deleteRecursive(file);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used to show a {@link Toast} on the screen.
     *
     * @param context the Context to use.
     * @param message the message to show.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a cancelable dialog whose single OK button uses the no-op EmptyDialogClickListener, so
     * pressing it simply closes the dialog; the context must be able to host a dialog window.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getResources().getString(R.string.action_ok), new EmptyDialogClickListener());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used to track basic events that don't have additional information related to both the user's action with the source
     * @param event the event to track
     * @param context
     */
    public static void trackEvent(String event,Context context)
    {
        // Passes setDefaultBrowser as false, so no current-browser or token fields are added.
        trackEventWithFlag(event, context, false);
    }

    /**
     * Sends an event to the tracking server, creating and storing the user's id and
     * user class first if they are missing. Extra params are URL-encoded and appended.
     */
    public static void trackEventWithParams(String event,final Context context, String eventSource,Map<String, String> params, boolean setDefaultBrowser)
    {
        Log.d("debug","in track event");
        // The cast requires the application object to be BrowserApp; any other Application type
        // throws ClassCastException.
        BrowserApp bp = (BrowserApp)context.getApplicationContext();
        // The check runs on every event. The tracked flag is set before the nested call because
        // that call re-enters this method and runs the same check again.
        if(DefaultBrowserHelper.isDefaultBrowser(bp) && DefaultBrowserHelper.shouldTrackDefault(bp)){
            DefaultBrowserHelper.setDefaultTracked(bp, true);
            String source_default = DefaultBrowserHelper.getDefaultSource(bp);
            // The reported source is the stored default source with the suffix _tutorial or _os,
            // chosen by isSetFromTutorial.
            if(DefaultBrowserHelper.isSetFromTutorial(context)){
                source_default += "_tutorial";
            }
            else{
                source_default += "_os";
            }

            trackEventWithSource("app_set_default", bp, source_default, true);
        }


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String theUuid = pref.getString("key_uuid", null);
        String theUserClass = pref.getString("key_userclass", null);
        String osSdk = Integer.toString(Build.VERSION.SDK_INT);
        // The one-argument URLEncoder.encode uses the platform default charset; the build strings
        // are encoded so that spaces and symbols can't break the query.
        String device = URLEncoder.encode(Build.DEVICE);
        String deviceModel = URLEncoder.encode(Build.MODEL);
        String deviceProduct = URLEncoder.encode(Build.PRODUCT);
        String height = Integer.toString(context.getResources().getDisplayMetrics().heightPixels);
        String width = Integer.toString(context.getResources().getDisplayMetrics().widthPixels);

        // If either key is missing or empty, both are regenerated, so the id and the class are
        // always stored and replaced as a pair.
        if(theUuid == null || theUuid.isEmpty() || theUserClass == null || theUserClass.isEmpty())
        {
            // A random UUID with its dashes removed gives a 32-character hex id.
            theUuid = UUID.randomUUID().toString().replaceAll("-", "");
            Log.d("debug",theUuid);
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);

            // Builds an eight-digit year, month, day string with Locale.US digits, so the value
            // does not depend on the device locale; month and day are padded to two digits.
            theUserClass = String.format(Locale.US, "%d%02d%02d", year, month, day);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("key_uuid", theUuid);
            editor.putString("key_userclass", theUserClass);
            // commit writes synchronously, so the new id is stored before the request is built.
            editor.commit();
        }
        Log.d("debug",theUuid);
        // event, userclass and pubid are appended without encoding and must already be URL-safe;
        // only the build fields, the browser label and the params values are encoded.
        String eventStr = "https://tracking.example/app/browser/event?uuid=" + theUuid +
                "&userclass=" + theUserClass + "&pubid=" + getPublisherId(context) + "&productid=" + getProductId()
                + "&event=" + event
                + "&appname=CometBrowser"
                + "&src=CometBrowser"
                + "&appversion=1.8.5"

                + "&OS_API_Level="+osSdk+"&Device="+device+"&deviceModel="+deviceModel+"&deviceProduct="+deviceProduct
                +"&screenWidth="+width+"&screenHeight="+height;

        // When requested, the label of the current default browser is added, or not_found if none
        // resolves or encoding fails, along with the Firebase instance token.
        if (setDefaultBrowser) {
            ResolveInfo resolveInfo = DefaultBrowserHelper.getDefaultBrowserInfo((BrowserApp) context.getApplicationContext());
            String currentBrowser = "";
            if (resolveInfo != null) {
                PackageManager pm = context.getPackageManager();
                currentBrowser = String.valueOf(resolveInfo.loadLabel(pm));
                try {
                    currentBrowser = URLEncoder.encode(currentBrowser, "UTF-8");
                    // An empty label also falls back to not_found.
                    if (currentBrowser != null && !TextUtils.isEmpty(currentBrowser)) {
                        eventStr += "&currentbrowser=" + currentBrowser;
                    } else {
                        eventStr += "&currentbrowser=not_found";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    eventStr += "&currentbrowser=not_found";
                }
            }
            else
            {
                eventStr += "&currentbrowser=not_found";
            }
            FirebaseInstanceId fbInsId = FirebaseInstanceId.getInstance();
            eventStr += "&fbtoken=" + fbInsId.getToken();
        }
        // eventsource is appended raw, unlike the params values.
        if(eventSource != null)
            eventStr = eventStr + "&eventsource=" + eventSource;
        if(params != null && params.size() != 0) {
            StringBuilder builder = new StringBuilder(eventStr);
            // Keys go in raw and in the map's iteration order, and values are UTF-8 encoded; a
            // null value makes URLEncoder.encode throw NullPointerException, which is not caught
            // here.
            List<String> keys = new ArrayList<>(params.keySet());
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = params.get(key);
                try {
                    builder.append("&").append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            eventStr = builder.toString();
        }
        Log.d("trackevent",eventStr);
        // A new client is created per event and the GET runs asynchronously; the reply only
        // reaches TrackEventResponseHandler, so callers get no result.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(eventStr, new RequestParams(), new TrackEventResponseHandler());
    }
    /**
     * Used to track basic events that have additional information related to both the user's action with the source
     * @param event the event to track
     * @param context
     */
    public static void trackEventWithSource(String event,final Context context, String eventSource, boolean setDefaultBrowser)
    {
        // Passes null params, which skips the extra-parameter loop.
        trackEventWithParams(event,context,eventSource,null,setDefaultBrowser);
    }

    /*
        Used to track "event" that do not need to have their own category (source, not eventSource type)
    */
    public static void trackEventWithFlag(String event,final Context context, boolean setDefaultBrowser)
    {
        // Passes a null eventSource, so no eventsource field is added.
        trackEventWithSource(event,context,null,setDefaultBrowser);
    }

    /**
     * Used to track a search made by the user within the app's search input.
     * @param searchTerm the term searched
     * @param searchType the use of the search, if any
     * @param context the context of the action. this is mainly used to retrieve shared prefs without too much hassle.
     */
    public static void trackSearch(String searchTerm,String searchType,final Context context)
    {
        Log.d("debug","in track search");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String theUuid = pref.getString("key_uuid", null);
        String theUserClass = pref.getString("key_userclass", null);
        String osSdk = Integer.toString(Build.VERSION.SDK_INT);
        String device = URLEncoder.encode(Build.DEVICE);
        String deviceModel = URLEncoder.encode(Build.MODEL);
        String deviceProduct = URLEncoder.encode(Build.PRODUCT);
        String height = Integer.toString(context.getResources().getDisplayMetrics().heightPixels);
        String width = Integer.toString(context.getResources().getDisplayMetrics().widthPixels);

        // This uses the same first-use creation and the same preference keys as
        // trackEventWithParams, so both paths report the same user.
        if(theUuid == null || theUuid.isEmpty() || theUserClass == null || theUserClass.isEmpty()) {
            theUuid = UUID.randomUUID().toString().replaceAll("-", "");
            Log.d("debug",theUuid);
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);

            theUserClass = String.format(Locale.US, "%d%02d%02d", year, month, day);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("key_uuid", theUuid);
            editor.putString("key_userclass", theUserClass);
            editor.commit();
        }

        String searchStr = "https://tracking.example/app/browser/event?uuid=" + theUuid + "&event=Search" + "&remoteIp=" +
                getLocalIpAddress() + "&appname=CometBrowser" + "&src=CometBrowser" + "&pubid=" +
                getPublisherId(context) + "&productid=" + getProductId() + "&userclass=" + theUserClass;
        // The term is encoded with the default charset; a null term throws NullPointerException.
        searchStr = searchStr + "&searchTerm=" + URLEncoder.encode(searchTerm);
        searchStr = searchStr + "&appversion=1.8.5"
                + "&OS_API_Level=" + osSdk + "&Device=" + device + "&deviceModel=" + deviceModel +
                "&deviceProduct=" + deviceProduct
                + "&screenWidth=" + width + "&screenHeight=" + height;
        // searchType is appended raw.
        if(searchType != null) {
            searchStr += "&searchType=" + searchType;
        }

        Log.d("debug",searchStr);
        AsyncHttpClient client = new AsyncHttpClient();
        // Replies go to TrackSearchResponseHandler, which only logs them.
        client.get(searchStr, new RequestParams(), new TrackSearchResponseHandler());
    }

    /**
     * Deletes a resource from disk.
     *
     * @param fileOrDirectory the resource to delete.
     * @return true if the resource was successfully deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        // Deletion is depth-first: children are removed before their directory, and the first
        // failure stops the walk and leaves later siblings in place.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        // A null argument returns false; for a directory this line runs only after every child was
        // removed.
        return fileOrDirectory != null && fileOrDirectory.delete();
    }

    /**
     * Gets the device IP Address for the mobile or wifi network
     *
     * @return the address if found or 0.0.0.0 if none was found
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are scanned in the order the system reports them, and
            // the first non-loopback IPv4 address wins; IPv6 and loopback addresses are skipped.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces.size() > 0) {
                for (NetworkInterface netInterface : interfaces) {
                    List<InetAddress> addrs = Collections.list(netInterface.getInetAddresses());
                    if (addrs.size() > 0) {
                        for (InetAddress addr : addrs) {
                            if (!addr.isLoopbackAddress()) {
                                String sAddr = addr.getHostAddress();
                                boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                                if (isIPv4)
                                    return sAddr;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        // This is returned when no interface has a non-loopback IPv4 address or when enumerating
        // interfaces throws SocketException.
        return "0.0.0.0";
    }

    public static String getPublisherId(Context context)
    {
        // Returns an empty string when no pbid value has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pbid", "");
    }

    public static String getOriginPrefix(String domain)
    {
        int pos = domain.indexOf('/') + 2;
        return domain.substring(0, pos);
    }

    public static int getProductId()
    {
        int productId = -1;
        // The switch is on a constant string, so the CometBrowser case always applies and the
        // method returns 10020.
        switch ("CometBrowser") {
            case "CosmoBrowser":
                productId = 10010;
                break;
            case "CometBrowser":
                productId = 10020;
                break;
            case "RocketLauncher":
                productId = 10030;
                break;
            case "FastPageBrowser":
                productId = 10000;
                break;
        }
        return productId;
    }

    public static String[] splitEncodedList(String encodedList) {
        // Splits on the literal separator |$|SEPARATOR|$| with its regex metacharacters escaped;
        // String.split drops trailing empty strings.
        return encodedList.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
    }
}
