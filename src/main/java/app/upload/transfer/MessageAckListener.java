/*
 * Turns any progress callback from a file transfer into a throttled send of one message through
 * the shared handler.
 */
package app.upload.transfer;

import app.transfer.FileTransfer;

import com.gartanex.qtconnect.model.Message;

public final class MessageAckListener implements FileTransfer.ProgressListener {
    public final MediaTransfer handler;
    public final Message message;

    public MessageAckListener(MediaTransfer uploadHandler, Message message) {
        this.handler = uploadHandler;
        this.message = message;
    }

    @Override // app.transfer.FileTransfer.ProgressListener
    public final void onProgress(int i) {
        // The progress value is ignored; every callback triggers the same send.
        this.handler.sendThrottled(this.message, true);
    }
}
