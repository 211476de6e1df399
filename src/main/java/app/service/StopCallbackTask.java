package app.service;

/**
 * Runnable that calls onStop on whichever thread runs it.
 */
public final class StopCallbackTask implements Runnable {
    public final FileSendService.SendCallback callback;

    public StopCallbackTask(FileSendService.SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onStop();
    }
}
