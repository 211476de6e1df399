/* Stand-in for the Android Support Library's AppCompatTextView (vanniktech emoji 0.6.0 is built on the support
 * library, which no reachable registry serves): AndroidX's under the old name. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatTextView extends androidx.appcompat.widget.AppCompatTextView {
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
