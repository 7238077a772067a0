/*
 * Builds one DownloadManager request from a url, the page's user agent and a guessed file name,
 * then hands it to the system download service, which runs the transfer and shows its notification
 * outside the app.
 */
package com.veldaren.cometbrowser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Hands downloads to the system's DownloadManager.
 */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Enqueues the download of the url into the public Downloads folder, with a
     * notification when it completes. Incognito downloads stay out of the downloads list.
     */
    public static void startDownload(Activity activity, String url, String userAgent,
                                     String contentDisposition, String mimeType, boolean isIncognito) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        // A null mime type is skipped, so the request sets no type of its own.
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Incognito only hides the entry from the Downloads list; the file still goes to the
        // public Downloads folder.
        request.setVisibleInDownloadsUi(!isIncognito);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
