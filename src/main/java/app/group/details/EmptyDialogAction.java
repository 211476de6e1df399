/*
 * A shared one-argument dialog callback that only rejects a null receiver and otherwise does
 * nothing. The generic invoke casts its argument and returns Unit.
 */
package app.group.details;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmptyDialogAction extends Lambda implements Function1 {

  public static final EmptyDialogAction INSTANCE = new EmptyDialogAction();

  public EmptyDialogAction() {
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
