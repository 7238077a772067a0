// Stand-in under the shrunk name that the app calls: an HTTP header of the httpclient library
// (cz.msebera.android.httpclient).
package b.a.a.a;

import cz.msebera.android.httpclient.message.BasicHeader;

public class e_2 extends BasicHeader {

    public e_2(String name, String value) {
        super(name, value);
    }
}
