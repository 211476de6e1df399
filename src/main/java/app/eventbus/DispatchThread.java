/*
 * Thread that, when started, delivers one no-argument event to its bus for the stored id.
 */
package app.eventbus;

public class DispatchThread extends Thread {

    public final EventBus bus;
    public final Integer eventId;

    public DispatchThread(EventBus bus, String name, Integer eventId) {
        super(name);
        this.bus = bus;
        this.eventId = eventId;
    }

    public void run() {
        bus.dispatchNoArgs(eventId);
    }
}
