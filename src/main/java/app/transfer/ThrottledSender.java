/*
 * Rate-limits message change notifications across all instances through one static timestamp. A
 * non-persistent packet within one second of the last notification is dropped, while persistent
 * ones always go through and restart the window.
 */
package app.transfer;

import android.os.SystemClock;

import app.service.PacketListener;

import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.QTConnectService;

import java.util.concurrent.atomic.AtomicLong;

public class ThrottledSender {
    public PacketListener transport;
    public static final AtomicLong lastSentTime = new AtomicLong(0);

    public ThrottledSender(PacketListener transport) {
        this.transport = transport;
    }

    public void sendThrottled(final Message packet, final boolean persistent) {
        synchronized(lastSentTime) {
            // elapsedRealtime is monotonic, so wall-clock changes don't affect the window. For
            // example, a packet 500 ms after the last one is dropped unless it is persistent.
            if (!persistent && (SystemClock.elapsedRealtime() - lastSentTime.get()) < 1000) return;
            lastSentTime.set(SystemClock.elapsedRealtime());
            QTConnectService.instance.messageService.notifyMessageChanged(packet);
        }
    }
}
