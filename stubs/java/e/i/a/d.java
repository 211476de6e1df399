/* record_view's OnRecordClickListener under the name the app's code uses: a click on the record
 * button while it is in send mode. */
package e.i.a;

import android.view.View;

public interface d {
    default void onClick(View v) {
    }
}
