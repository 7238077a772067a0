// Stand-in under the shrunk name that the app calls: android-async-http's TextHttpResponseHandler,
// whose onSuccess and onFailure are handed on to the shrunk a(...) methods.
package com.a.a.a;

import b.a.a.a.e_2;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

public abstract class t extends TextHttpResponseHandler {

    public abstract void a(int statusCode, e_2[] headers, String response);

    public abstract void a(int statusCode, e_2[] headers, String response, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        a(statusCode, headers(headers), response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        a(statusCode, headers(headers), response, throwable);
    }

    private static e_2[] headers(Header[] headers) {
        if (headers == null) {
            return null;
        }
        e_2[] result = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = new e_2(headers[i].getName(), headers[i].getValue());
        }
        return result;
    }
}
