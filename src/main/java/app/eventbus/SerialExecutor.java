/*
 * Runs submitted runnables one after another on a single-thread executor. Each is wrapped so that
 * finishing, even by throwing, calls scheduleNext, which starts the next queued task. active is
 * non-null while a task is in flight, so execute only starts the chain when idle.
 */
package app.eventbus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SerialExecutor implements Executor {

    public final Queue<Runnable> tasks = new ArrayDeque<>();
    public final Queue<String> tagQueue = new ArrayDeque<>();
    public final HashMap<String, Runnable> tagTasks = new HashMap<>();
    public final Executor executor = Executors.newSingleThreadExecutor();
    public Runnable active;
    public ArrayList<String> tags = new ArrayList<>();

    public synchronized void execute(final Runnable runnable) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        });

        if (active == null) {
            scheduleNext();
        }
    }

    public void scheduleNext() {
        synchronized (this) {
            // An empty queue leaves active null, so the next execute restarts the chain.
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
            // Each step also takes at most one tag. Its runnable runs only if the tag is listed in
            // tags, and unlike queued tasks it does not trigger scheduleNext.
            String tag = tagQueue.poll();
            if (tag != null) {
                synchronized (this) {
                    if (tags.contains(tag)) {
                        Runnable tagged = tagTasks.get(tag);
                        if (tagged != null) {
                            executor.execute(tagged);
                        }
                    }
                }
            }
        }
    }

}
