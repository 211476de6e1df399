package app.contact.backup;

import android.content.DialogInterface;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A shared instance with no state. invoke ignores the dialog and returns Unit.INSTANCE, so nothing else
 * happens on dismiss.
 */
public final class DialogDismissHandler extends Lambda implements Function1 {
    public static final DialogDismissHandler INSTANCE = new DialogDismissHandler();

    public DialogDismissHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object dialog) {
        Intrinsics.checkNotNullParameter((DialogInterface) dialog, "$receiver");
        return Unit.INSTANCE;
    }
}
