/*
 * Robolectric tests for BrowserUtils's tracking calls. The calls are checked through the URL
 * strings they log under the "trackevent" and "debug" tags, which ShadowLog captures in order. The
 * first call stores a uuid and a user class in the default preferences, and later events must
 * reuse them. A fake system default browser is set up by registering a ResolveInfo for the same
 * bare http intent that DefaultBrowserHelper resolves.
 */
package com.veldaren.cometbrowser.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String last(String tag) {
        List<String> messages = logged(tag);
        // Throws if nothing was logged under the tag.
        return messages.get(messages.size() - 1);
    }

    /**
     * The intent must match DefaultBrowserHelper's lookup exactly for the shadow package manager
     * to return this entry. The label becomes the currentbrowser value.
     */
    private void setDefaultBrowser(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.nonLocalizedLabel = label;
        info.isDefault = true;
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), info);
    }

    @Test
    public void trackEventKeepsTheUserAndSendsEventSourceAndParams() {
        BrowserUtils.trackEvent("open", app);
        String uuid = prefs.getString("key_uuid", null);
        String userClass = prefs.getString("key_userclass", null);
        // The uuid is 32 lowercase hex digits and the user class is 8 digits. Both are persisted,
        // which the later checks rely on.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertTrue(userClass.matches("\\d{8}"));
        assertTrue(last("trackevent").startsWith("https://tracking.example/app/browser/event?uuid=" + uuid
                + "&userclass=" + userClass + "&pubid=&productid=10020&event=open&"));
        // Plain trackEvent adds no eventsource parameter.
        assertFalse(last("trackevent").contains("eventsource"));

        BrowserUtils.trackEventWithSource("close", app, "menu", false);
        assertTrue(last("trackevent").contains("uuid=" + uuid + "&userclass=" + userClass + "&"));
        assertTrue(last("trackevent").endsWith("&eventsource=menu"));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        BrowserUtils.trackEventWithParams("share", app, "toolbar", params, false);
        assertTrue(last("trackevent").contains("&event=share&"));
        // Extra params come after eventsource, form-encoded: "a b&c" becomes "a+b%26c".
        assertTrue(last("trackevent").endsWith("&eventsource=toolbar&q=a+b%26c"));
        // There are three calls and three logs. No app_set_default event appears because the app
        // is not the default browser in this test.
        assertEquals(3, logged("trackevent").size());
    }

    @Test
    public void defaultBrowserFlagSendsCurrentBrowserAndToken() {
        BrowserUtils.trackEventWithFlag("start", app, true);
        // With no browser registered the value is "not_found", and fbtoken carries the stub's
        // per-process token.
        assertTrue(last("trackevent").contains("&currentbrowser=not_found&fbtoken="
                + FirebaseInstanceId.getInstance().getToken()));

        setDefaultBrowser("org.other.browser", "Other Browser");
        BrowserUtils.trackEventWithFlag("start", app, true);
        // A label with a space is encoded as "Other+Browser".
        assertTrue(last("trackevent").contains("&currentbrowser=Other+Browser&fbtoken="));
    }

    @Test
    public void becomingTheDefaultBrowserIsTrackedOnce() {
        setDefaultBrowser(app.getPackageName(), "Comet");
        BrowserUtils.trackEvent("open", app);
        BrowserUtils.trackEvent("open", app);
        List<String> events = logged("trackevent");
        // Once the app is the default, the first trackEvent logs app_set_default before its own
        // event and sets the tracked flag. The second call logs only "open".
        assertEquals(3, events.size());
        assertTrue(events.get(0).contains("&event=app_set_default&"));
        // The source is the stored default source ("unknown" when none was stored) with "_os"
        // appended when it was not set from the tutorial.
        assertTrue(events.get(0).endsWith("&eventsource=unknown_os"));
        assertTrue(events.get(1).contains("&event=open&"));
        assertTrue(events.get(2).contains("&event=open&"));
    }

    @Test
    public void defaultSetFromTheTutorialIsTrackedAsSuch() {
        prefs.edit().putString("key_default_source", "welcome")
                .putBoolean("key_default_from_tutorial", true).commit();
        setDefaultBrowser(app.getPackageName(), "Comet");
        BrowserUtils.trackEvent("open", app);
        // With the tutorial flag true, the stored source "welcome" becomes "welcome_tutorial".
        assertTrue(logged("trackevent").get(0).endsWith("&eventsource=welcome_tutorial"));
    }

    @Test
    public void trackSearchSendsTheEncodedTermAndTheTypeWhenGiven() {
        BrowserUtils.trackSearch("cats & dogs", null, app);
        // Search tracking logs under "debug", not "trackevent". Its URL carries the uuid,
        // event=Search and remoteIp, but no user class.
        String search = last("debug");
        assertTrue(search.startsWith("https://tracking.example/app/browser/event?uuid="
                + prefs.getString("key_uuid", null) + "&event=Search&remoteIp="));
        // "cats & dogs" is encoded as "cats+%26+dogs". A null type leaves out searchType entirely.
        assertTrue(search.contains("&searchTerm=cats+%26+dogs&"));
        assertFalse(search.contains("searchType"));

        BrowserUtils.trackSearch("cats", "voice", app);
        assertTrue(last("debug").endsWith("&searchType=voice"));
    }
}
