/*
 * Callbacks delivering a list of string IDs or a new index.
 */
package app.listener;

import java.util.ArrayList;

public interface IdListener {
    void onIdsLoaded(ArrayList<String> ids);

    void onIndexChanged(int index);
}
