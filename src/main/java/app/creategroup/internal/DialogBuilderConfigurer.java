/*
 * A single shared function that receives a w.b.a.a dialog builder, passes
 * EmptyDialogClickHandler.instance to the builder's c method, and returns Unit.
 */
package app.creategroup.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogBuilderConfigurer extends Lambda<Unit> implements Function1<w.b.a.a, Unit> {
    public static final DialogBuilderConfigurer instance = new DialogBuilderConfigurer();

    public DialogBuilderConfigurer() {
        super(1);
    }

    @Override
    public Unit invoke(w.b.a.a builder) {
        // A null builder throws here, before c is called.
        Intrinsics.checkParameterIsNotNull(builder, "$receiver");
        builder.c(EmptyDialogClickHandler.instance);
        return Unit.INSTANCE;
    }
}
