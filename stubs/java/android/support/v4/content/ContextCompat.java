/* Stand-in for the Android Support Library's ContextCompat (no reachable registry serves the support
 * library; vanniktech emoji 0.6.0 is built on it): hands on to AndroidX. */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
