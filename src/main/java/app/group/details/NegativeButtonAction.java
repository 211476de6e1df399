/*
 * A shared one-argument callback that takes the builder it is invoked on and passes
 * NoOpDialogAction.INSTANCE to that builder's c method. The generic invoke casts its argument and
 * returns Unit.
 */
package app.group.details;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NegativeButtonAction extends Lambda implements Function1 {

  public static final NegativeButtonAction INSTANCE = new NegativeButtonAction();

  public NegativeButtonAction() {
    super(1);
  }

  public final void invoke(w.b.a.a builder) {
    Intrinsics.checkNotNullParameter(builder, "$receiver");
    builder.c(NoOpDialogAction.INSTANCE);
  }

  @Override
  public Object invoke(Object value) {
    this.invoke((w.b.a.a) value);
    return Unit.INSTANCE;
  }
}
