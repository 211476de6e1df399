package app.service;

/**
 * Runnable that reports a finished send (onCompleted) on whichever thread runs it.
 */
public final class StartCallbackTask implements Runnable {
    public final FileSendService.SendCallback callback;

    public StartCallbackTask(FileSendService.SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onCompleted();
    }
}
