/*
 * Shows how many characters remain out of 64 in the name counter while the group name text
 * changes.
 */
package app.creategroup.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity;

import app.common.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class NameCounterWatcher implements TextWatcher {
    public final CreateGroupActivity activity;

    public NameCounterWatcher(CreateGroupActivity createGroupActivity) {
        this.activity = createGroupActivity;
    }

    /**
     * Uses the whole current length and looks up tvCounter on every call: 60 characters show 4 and
     * 70 show -6. Null text leaves the counter unchanged.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence != null) {
            TextView textView = (TextView) this.activity.findViewById(ViewIds.tvCounter);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvCounter");
            textView.setText(String.valueOf(64 - charSequence.length()));
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void afterTextChanged(Editable editable) {
    }
}
