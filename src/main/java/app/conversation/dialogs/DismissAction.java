/*
 * Function that dismisses the DialogInterface it receives and returns Unit. It checks the argument
 * non-null first and keeps no state, so one INSTANCE can serve every caller.
 */
package app.conversation.dialogs;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class DismissAction extends Lambda implements Function1 {
    public static final DismissAction INSTANCE = new DismissAction();

    public DismissAction() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        DialogInterface receiver$0 = (DialogInterface) obj;
        Intrinsics.checkNotNullParameter(receiver$0, "$receiver");
        receiver$0.dismiss();
        return Unit.INSTANCE;
    }
}
