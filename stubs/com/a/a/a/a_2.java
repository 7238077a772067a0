// Stand-in under the shrunk name that the app calls: android-async-http's AsyncHttpClient,
// handing on to the real library (com.loopj.android:android-async-http).
package com.a.a.a;

import com.loopj.android.http.AsyncHttpClient;

public class a_2 {

    private final AsyncHttpClient client = new AsyncHttpClient();

    /** Sends a GET request to the url (AsyncHttpClient.get). */
    public void a(String url, q params, t handler) {
        client.get(url, params, handler);
    }
}
