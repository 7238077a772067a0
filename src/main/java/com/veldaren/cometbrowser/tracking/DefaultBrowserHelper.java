/*
 * Learns the system default browser by asking the package manager which activity opens a bare http
 * link, and keeps three values in the default shared preferences that tracking code reads. The
 * values are whether becoming the default was already tracked, where it was set, and whether that
 * happened in the tutorial. Only the tracked flag is written here; the other two are only read.
 */
package com.veldaren.cometbrowser.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.veldaren.cometbrowser.activity.BrowserApp;

/**
 * Finds the system's default browser and keeps, in the default preferences,
 * whether this app being the default has been tracked and where it was set.
 */
public final class DefaultBrowserHelper {

    private static final String KEY_DEFAULT_TRACKED = "key_default_tracked";
    private static final String KEY_DEFAULT_SOURCE = "key_default_source";
    private static final String KEY_DEFAULT_FROM_TUTORIAL = "key_default_from_tutorial";

    private DefaultBrowserHelper() {
    }

    /**
     * @return the activity that opens an http link by default, or null if there is none.
     */
    public static ResolveInfo getDefaultBrowserInfo(BrowserApp app) {
        // A url with a scheme but no host is enough to match browsers' http intent filters, so the
        // answer does not depend on any real site.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean isDefaultBrowser(BrowserApp app) {
        ResolveInfo info = getDefaultBrowserInfo(app);
        // The check is false when nothing resolves, and also when the resolved activity belongs to
        // another package, such as another browser.
        return info != null && info.activityInfo != null
                && app.getPackageName().equals(info.activityInfo.packageName);
    }

    public static boolean shouldTrackDefault(BrowserApp app) {
        // If the flag was never written it reads as false, so on a fresh install this returns true
        // until setDefaultTracked(app, true) is called.
        return !prefs(app).getBoolean(KEY_DEFAULT_TRACKED, false);
    }

    public static void setDefaultTracked(BrowserApp app, boolean tracked) {
        // commit writes synchronously, so a read made straight after this call already sees the
        // new value.
        prefs(app).edit().putBoolean(KEY_DEFAULT_TRACKED, tracked).commit();
    }

    public static String getDefaultSource(BrowserApp app) {
        // Gives "unknown" if no source was ever stored.
        return prefs(app).getString(KEY_DEFAULT_SOURCE, "unknown");
    }

    public static boolean isSetFromTutorial(Context context) {
        return prefs(context).getBoolean(KEY_DEFAULT_FROM_TUTORIAL, false);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
