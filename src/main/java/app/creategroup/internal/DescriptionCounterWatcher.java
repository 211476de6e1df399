/*
 * Shows how many characters remain out of 512 in the description counter while the description
 * text changes.
 */
package app.creategroup.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity;

import app.common.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class DescriptionCounterWatcher implements TextWatcher {
    public final CreateGroupActivity activity;

    public DescriptionCounterWatcher(CreateGroupActivity createGroupActivity) {
        this.activity = createGroupActivity;
    }

    /**
     * Uses the full current length, not the change counts, and looks up tvDescriptionCounter on
     * every call. For example, 500 characters show 12, and text over 512 shows a negative number.
     * A null sequence leaves the counter unchanged.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence != null) {
            TextView textView = (TextView) this.activity.findViewById(ViewIds.tvDescriptionCounter);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvDescriptionCounter");
            textView.setText(String.valueOf(512 - charSequence.length()));
        }
    }

    /**
     * Only onTextChanged updates the counter; this callback and afterTextChanged do nothing.
     */
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void afterTextChanged(Editable editable) {
    }
}
