package app.eventbus;

import app.ui.chat.FileUploadTask;
import app.ui.chat.VideoAttachTask;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t.a.a.a;

/**
 * Sequential executor with task cancellation support.
 * Only one task is executed at a time. Other tasks are enqueued.
 * Tasks can be cancelled individually.
 */
public final class TaggedExecutor implements Executor {

    // Container for the executing tasks
    public final HashMap<String, Runnable> tasks = new HashMap<>();

    // Task queue
    public final Queue<String> pendingIds = new ArrayDeque<>();

    // Executor for the tasks
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Current message id
    public String currentId;

    /**
     * An id that is already present is ignored, so the first runnable for an id stays until it is
     * cancelled. Work starts only when nothing is current.
     */
    public final void enqueue(String msgId, Runnable runnable) {
        if (!this.tasks.containsKey(msgId)) {
            this.pendingIds.offer(msgId);
            this.tasks.put(msgId, runnable);
            int x = this.tasks.size();
            if (currentId == null) runNext();
        }
    }

    /**
     * An unknown id does nothing. Tasks of the two upload types are told to cancel before removal.
     * For VideoAttachTask, cancelTaskRunner also calls a.b().a().
     */
    public final void cancel(String msgId, boolean cancelTaskRunner) {
        if (this.tasks.containsKey(msgId)) {
            Runnable runnable = this.tasks.get(msgId);
            if (runnable instanceof VideoAttachTask) {
                ((VideoAttachTask) runnable).cancel();
                if (cancelTaskRunner) {
                    a.b().a();
                }
            }

            if (runnable instanceof FileUploadTask) {
                ((FileUploadTask) runnable).cancel();
            }

            this.tasks.remove(msgId);
            int x = this.tasks.size();
            // runNext skips pending ids that were already cancelled and starts the first one left.
            if (Objects.equals(msgId, currentId)) {
                currentId = null;
                runNext();
            } else {
                // Calls runNext only while nothing is current.
                if (currentId == null && this.tasks.size() != 0) {
                    runNext();
                }
            }
        }
    }

    /**
     * currentId is set before execute, so execute's own check does not start another id.
     */
    public final void runNext() {
        String msgId = pendingIds.poll();
        while (msgId != null && !tasks.containsKey(msgId)) {
            msgId = pendingIds.poll();
        }
        if (msgId != null) {
            if (tasks.containsKey(msgId)) {
                currentId = msgId;
                int x = this.tasks.size();
                execute(tasks.get(msgId));
            }
        }
    }

    /**
     * Runnables passed in directly also run on the single executor thread. If nothing is current,
     * one pending id is started as well.
     */
    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
        if (currentId == null) {
            runNext();
        }
    }

}
