/* Stand-in for the Android Support Library's AppCompatResources (vanniktech emoji 0.6.0 is built on
 * the support library, which no reachable registry serves): hands on to AndroidX. */
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
    }
}
