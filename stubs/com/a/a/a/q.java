// Stand-in under the shrunk name that the app calls: android-async-http's RequestParams.
package com.a.a.a;

import com.loopj.android.http.RequestParams;

public class q extends RequestParams {
}
