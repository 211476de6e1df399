/*
 * A countdown that keeps the group details activity's isCountingDown flag true on each tick. When
 * time runs out, it clears the flag and shows an error dialog. It then dismisses the activity's
 * progress dialog, but only if one exists, it is showing and the activity is not finishing.
 */
package app.group.details;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessTimer extends CountDownTimer {

  public final GroupDetailsActivity activity;

  public ProcessTimer(GroupDetailsActivity activity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    this.activity.isCountingDown = true;
  }

  @Override
  public void onFinish() {
    this.activity.isCountingDown = false;
    this.activity.showErrorDialog(this.activity, "Error in completing process...");
    GroupDetailsActivity groupActivity = this.activity;
    ProgressDialog dialog = groupActivity.progressDialog;
    if (dialog != null && !groupActivity.isFinishing()) {
      // The dialog is read from the activity again at each step, so a null assigned in between is
      // still handled before dismiss.
      dialog = this.activity.progressDialog;
      Intrinsics.checkNotNull(dialog);
      if (dialog.isShowing()) {
        dialog = this.activity.progressDialog;
        if (dialog != null) {
          dialog.dismiss();
        }
      }
    }

  }
}
