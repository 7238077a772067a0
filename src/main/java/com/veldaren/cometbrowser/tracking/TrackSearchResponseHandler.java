package com.veldaren.cometbrowser.tracking;

import android.util.Log;

import b.a.a.a.e_2;

import com.a.a.a.t;

final class TrackSearchResponseHandler extends t {

    @Override
    public void a(int statusCode, e_2[] headers, String res) {
        // called when the request succeeds
        Log.d("debug",res);
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
        // called when the request fails
        Log.d("debug","FAIL!");
    }
}
