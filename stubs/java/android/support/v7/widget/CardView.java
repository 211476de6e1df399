/* Stand-in for the Android Support Library's CardView (vanniktech emoji 0.6.0's layouts name it;
 * no reachable registry serves the support library): AndroidX's under the old name. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends androidx.cardview.widget.CardView {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
