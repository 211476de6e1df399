package app.contact.backup;

import android.content.DialogInterface;

import q.Unit;

import q.v.b.Function1;

import q.v.c.Intrinsics;
import q.v.c.Lambda;

/**
 * A shared instance with no state. n ignores the dialog and returns Unit.a, so nothing else
 * happens on dismiss.
 */
public final class DialogDismissHandler extends Lambda implements Function1 {
    public static final DialogDismissHandler INSTANCE = new DialogDismissHandler();

    public DialogDismissHandler() {
        super(1);
    }

    @Override
    public Object n(Object dialog) {
        Intrinsics.e((DialogInterface) dialog, "$receiver");
        return Unit.a;
    }
}
