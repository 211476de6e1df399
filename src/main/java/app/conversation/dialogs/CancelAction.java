/*
 * Function that dismisses the DialogInterface passed to it and returns Unit. The argument is
 * checked non-null first, and the one stateless INSTANCE can be shared by every caller.
 */
package app.conversation.dialogs;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class CancelAction extends Lambda implements Function1 {
    public static final CancelAction INSTANCE = new CancelAction();

    public CancelAction() {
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
