/*
 * A Runnable that hands its stored message to the notification helper of
 * QTConnectService.instance. The instance is read when run() executes, not when the task is
 * created.
 */
package app.group.packet2;

import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.QTConnectService;

public final class MessageUpdateTask implements Runnable {

    public final Message message;

    @Override
    public final void run() {

        QTConnectService service = QTConnectService.instance;
        service.notificationHelper.onMessageReceived(message);

    }

    public MessageUpdateTask(Message message) {
        this.message = message;
    }

}
