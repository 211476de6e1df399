/* droidninja FilePicker's list divider under the name the app's code uses: a divider line between
 * the rows of a RecyclerView in the given orientation (1 vertical). */
package h.a.q;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

public class b extends DividerItemDecoration {
    public b(Context context, int orientation) {
        super(context, orientation);
    }
}
