/*
 * A shared one-argument callback that dismisses whatever DialogInterface it receives. The generic
 * invoke casts its argument and returns Unit, so a non-dialog argument throws ClassCastException.
 */
package app.group.details;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogAction extends Lambda implements Function1 {

  public static final DismissDialogAction INSTANCE = new DismissDialogAction();

  public DismissDialogAction() {
    super(1);
  }

  public final void invoke(DialogInterface dialog) {
    Intrinsics.checkNotNullParameter(dialog, "$receiver");
    dialog.dismiss();
  }

  @Override
  public Object invoke(Object value) {
    this.invoke((DialogInterface) value);
    return Unit.INSTANCE;
  }
}
