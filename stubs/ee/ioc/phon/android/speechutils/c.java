// Stand-in for speechutils (ee.ioc.phon.android.speechutils): logging.
package ee.ioc.phon.android.speechutils;

import android.util.Log;

public class c {
    public static void a(String tag, String message) {
        Log.i(tag, message);
    }
}
