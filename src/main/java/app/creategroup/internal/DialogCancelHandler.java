/*
 * Closes the create-group activity reached through the parent's holder, then cancels that
 * activity's timeout timer if one was set.
 */
package app.creategroup.internal;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogCancelHandler extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public final DialogParent parent;

    public DialogCancelHandler(DialogParent dialogParent) {
        super(1);
        this.parent = dialogParent;
    }

    @Override
    public Unit invoke(DialogInterface dialogInterface) {
        Intrinsics.checkParameterIsNotNull(dialogInterface, "$receiver");
        // finish() comes first. The timer is then read from the same activity, and when it is null
        // the cancel step is skipped and Unit is still returned.
        this.parent.holder.activity.finish();
        CountDownTimer countDownTimer = this.parent.holder.activity.timeoutTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
