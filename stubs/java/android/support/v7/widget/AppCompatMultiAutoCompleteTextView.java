/* Stand-in for the Android Support Library's AppCompatMultiAutoCompleteTextView (vanniktech emoji 0.6.0 is built on the support
 * library, which no reachable registry serves): AndroidX's under the old name. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatMultiAutoCompleteTextView extends androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView {
    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
