/* Stand-in for the Android Support Library's AppCompatEditText (vanniktech emoji 0.6.0 is built on the support
 * library, which no reachable registry serves): AndroidX's under the old name. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {
    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
