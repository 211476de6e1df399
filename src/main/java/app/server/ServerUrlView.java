/*
 * Screen contract that BootTrapCallback drives with errors, update prompts, URL errors or the move
 * to the next step.
 */
package app.server;

import app.base.ToastDisplay;

public interface ServerUrlView extends ToastDisplay{
  void moveToNext();

  void showError(String message);

  void showErrorDialog(String message);

  void showForceUpdate(boolean urgent);

  void showUrlError(String message);
}
