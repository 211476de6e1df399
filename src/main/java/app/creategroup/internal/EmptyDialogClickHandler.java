/*
 * A dialog callback that does nothing. It only checks that the dialog is non-null and returns
 * Unit. Its single shared instance is the one DialogBuilderConfigurer hands to the builder.
 */
package app.creategroup.internal;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmptyDialogClickHandler extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public static final EmptyDialogClickHandler instance = new EmptyDialogClickHandler();

    public EmptyDialogClickHandler() {
        super(1);
    }

    @Override
    public Unit invoke(DialogInterface dialogInterface) {
        Intrinsics.checkParameterIsNotNull(dialogInterface, "$receiver");
        return Unit.INSTANCE;
    }
}
