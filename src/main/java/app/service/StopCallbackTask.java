package app.service;

/**
 * Runnable that reports a failed send (onFailed) on whichever thread runs it.
 */
public final class StopCallbackTask implements Runnable {
    public final FileSendService.SendCallback callback;

    public StopCallbackTask(FileSendService.SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onFailed();
    }
}
