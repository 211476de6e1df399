package app.group.details;

import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity;

/**
 * What CloneGroupDialogAction acts on: the request code the confirm dialog was opened with
 * (clone or recover) and its screen.
 */
public final class CloneGroupCapture {
    public final int requestCode;
    public final GroupDetailsActivity activity;

    public CloneGroupCapture(int requestCode, GroupDetailsActivity activity) {
        this.requestCode = requestCode;
        this.activity = activity;
    }
}
