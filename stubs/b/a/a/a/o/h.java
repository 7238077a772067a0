// Stand-in under the shrunk name that the app calls: httpclient's util.TextUtils.
package b.a.a.a.o;

import cz.msebera.android.httpclient.util.TextUtils;

public final class h {

    /** Whether the text is null or empty (TextUtils.isEmpty). */
    public static boolean a(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
