package app.service;

/**
 * Runs one group's task on the group data thread it is posted to; the identity key names the group
 * the task is for.
 */
public final class GroupCreateEvent implements Runnable {
    public final String identityKey;
    public final Runnable task;

    public GroupCreateEvent(String identityKey, Runnable task) {
        this.identityKey = identityKey;
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
    }
}
