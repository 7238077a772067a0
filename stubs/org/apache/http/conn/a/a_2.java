// Stand-in under the shrunk name that the app calls: httpclient's conn.util.InetAddressUtils.
package org.apache.http.conn.a;

import cz.msebera.android.httpclient.conn.util.InetAddressUtils;

public final class a_2 {

    /** Whether the text is an IPv4 address (InetAddressUtils.isIPv4Address). */
    public static boolean a(String address) {
        return InetAddressUtils.isIPv4Address(address);
    }
}
