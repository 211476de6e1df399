/*
 * Runs as a one-argument dialog callback for the group details screen and takes one of two paths
 * by comparing the captured request code with the activity's clone request code. On a match it
 * builds a clone dialog with the name field prefilled from the current group detail. Otherwise it
 * dismisses the incoming dialog, shows a non-cancelable progress dialog stored on the activity,
 * and queues a GroupDetailsRefreshTask on the presenter's executor.
 */
package app.group.details;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.anko.DialogsKt;

public final class CloneGroupDialogAction extends Lambda implements Function1 {

  public final CloneGroupCapture captured;

  public CloneGroupDialogAction(CloneGroupCapture captured) {
    super(1);
    this.captured = captured;
  }

  public final void invoke(DialogInterface dialog) {
    Intrinsics.checkNotNullParameter(dialog, "$receiver");
    CloneGroupCapture capture = this.captured;
    int requestCode = capture.requestCode;
    GroupDetailsActivity activity = capture.activity;
    if (requestCode == activity.cloneGroupRequestCode) {
      LayoutInflater inflater = activity.getLayoutInflater();
      Intrinsics.checkNotNullExpressionValue(inflater, "layoutInflater");
      View view = inflater.inflate(R.layout.dialog_group_clone, null);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      EditText edtGroupName = (EditText) view.findViewById(R.id.edtGroupName);
      GroupDetail detail = activity.groupDetail;
      // Throws NullPointerException if the activity has no groupDetail yet, before any dialog is
      // built.
      Intrinsics.checkNotNull(detail);
      edtGroupName.setText(detail.name);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("Clone Group");
      builder.setView(view);
      builder.setNegativeButton("Cancel", null);
      // The Yes listener is given the activity and the inflated view that holds edtGroupName.
      CreateGroupFromDetailsListener positiveListener = new CreateGroupFromDetailsListener(activity, view);
      builder.setPositiveButton("Yes", positiveListener);
      // This second call replaces the Cancel listener set a few lines above, so Cancel dismisses
      // through DismissOnClickListener.
      builder.setNegativeButton("Cancel", DismissOnClickListener.INSTANCE);
      builder.create();
      builder.show();
    } else {
      dialog.dismiss();
      GroupDetailsActivity groupActivity = this.captured.activity;
      // The progress dialog is kept on the activity so that ProcessTimer.onFinish can find and
      // dismiss it later.
      groupActivity.progressDialog = DialogsKt.indeterminateProgressDialog(groupActivity, "Processing...", null, null);
      ProgressDialog progressDialog = this.captured.activity.progressDialog;
      if (progressDialog != null) {
        progressDialog.setCancelable(false);
      }

      progressDialog = this.captured.activity.progressDialog;
      if (progressDialog != null) {
        progressDialog.show();
      }

      GroupDetailsPresenter presenter = this.captured.activity.mPresenter;
      // The refresh task runs on the presenter's cached thread pool, off the calling thread.
      presenter.executor.execute(new GroupDetailsRefreshTask(presenter));
    }

  }

  @Override
  public Object invoke(Object value) {
    this.invoke((DialogInterface) value);
    return Unit.INSTANCE;
  }
}
