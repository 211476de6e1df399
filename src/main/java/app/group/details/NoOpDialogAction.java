/*
 * A shared dialog callback that does nothing beyond rejecting a null receiver.
 * NegativeButtonAction hands this instance to a builder, and the generic invoke returns Unit.
 */
package app.group.details;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoOpDialogAction extends Lambda implements Function1 {

  public static final NoOpDialogAction INSTANCE = new NoOpDialogAction();

  public NoOpDialogAction() {
    super(1);
  }

  public final void invoke(DialogInterface dialog) {
    Intrinsics.checkNotNullParameter(dialog, "$receiver");
  }

  @Override
  public Object invoke(Object value) {
    this.invoke((DialogInterface) value);
    return Unit.INSTANCE;
  }
}
