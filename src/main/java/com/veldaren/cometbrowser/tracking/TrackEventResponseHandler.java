/*
 * Receives the text reply of each event-tracking GET sent by BrowserUtils.trackEventWithParams. It
 * logs the body on success and drops failures silently, so tracking never affects the caller.
 */
package com.veldaren.cometbrowser.tracking;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

final class TrackEventResponseHandler extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String res) {
        // called when the request succeeds
        Log.d("debug",res);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // called when the request fails; failures are ignored
    }
}
