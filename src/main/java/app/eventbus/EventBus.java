/*
 * Delivers events keyed by integer id to registered targets, either through listener interfaces or
 * by reflectively calling a public onEvent method whose parameters are Integer followed by the
 * arguments' runtime classes. The subscribe methods fill queues, and the dispatch methods read it
 * on the caller's thread or a new one. Separately, postDelayed and removeTask use a HandlerThread
 * that ensureStarted creates lazily.
 */
package app.eventbus;

import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * A simple event bus that delivers events to the subscribers registered for an event id. A HandlerThread is used to
 * run posted tasks.
 */
public class EventBus {

    /**
     * Set on the looper thread in onLooperPrepared; ensureStarted checks it together with the
     * thread's liveness.
     */
    public Boolean started = false;
    public Handler handler = null;
    public HandlerThread handlerThread = null;
    public String threadName = "Actor";

    /**
     * One queue per event id; concurrent queues let dispatch iterate while other threads
     * subscribe.
     */
    public ConcurrentHashMap<Integer, ConcurrentLinkedQueue<Subscription>> queues = new ConcurrentHashMap<>();

    public interface Subscriber {}

    @SuppressWarnings("unused")
    @FunctionalInterface
    public interface NoArgListener extends Subscriber {
        void onNoArgEvent(Integer eventId);
    }

    @SuppressWarnings("unused")
    public interface ArrayListener extends Subscriber {
        default void onSimpleEvent(Integer eventId) { ListenerHelpers.sendEmpty(this, eventId); }
        default void onObjectArray(Integer eventId, Object[] arg) { ListenerHelpers.sendArray(this, eventId, arg); }
        default void onArrayEvent(Integer eventId, Object[] arg) { ListenerHelpers.skipArrayEvent(this, eventId, arg); }
        default void onByteArray(Integer eventId, byte[] bytes) { ListenerHelpers.sendBytes(this, eventId, bytes); }
        default void onLongArray(Integer eventId, long[] longs) { ListenerHelpers.sendLongs(this, eventId, longs); }
        default void onIntArray(Integer eventId, int[] ints) { ListenerHelpers.sendInts(this, eventId, ints); }
        default void onFloatArray(Integer eventId, float[] floats) { ListenerHelpers.sendFloats(this, eventId, floats); }
        default void onDoubleArray(Integer eventId, double[] doubles) { ListenerHelpers.sendDoubles(this, eventId, doubles); }
        default void onCharArray(Integer eventId, char[] chars) { ListenerHelpers.sendChars(this, eventId, chars); }
        default void onEmptyEvent(Integer eventId) { ListenerHelpers.skipEvent(this, eventId); }
    }

    /**
     * handler is only assigned once ensureStarted has run, for example through postDelayed.
     */
    public void removeTask(Runnable task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    @SuppressWarnings("unused")
    public class Subscription {

        public final Object target;
        public Method method;

        public Subscription(Object target) {
            this.target = target;
        }

        public Subscription(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        /**
         * Equality and hashCode depend only on the target, ignoring method, so addSubscription can
         * replace an earlier entry for the same target.
         */
        public boolean equals(Object obj) {
            if (obj instanceof Subscription) {
                return target.equals(((Subscription) obj).target) || target.equals(obj);
            } else {
                return target.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }
    }

    /**
     * NoArgListener targets get onNoArgEvent, ArrayListener targets get onSimpleEvent, and any
     * other target is skipped; one subscriber's exception is logged and the loop goes on.
     */
    public void dispatchNoArgs(Integer id) {
        ConcurrentLinkedQueue<Subscription> subscriptions = queues.get(id);
        if (subscriptions == null) {
            return;
        }
        for (Subscription subscriber : subscriptions) {
            try {
                if (subscriber.target instanceof NoArgListener) {
                    ((NoArgListener) subscriber.target).onNoArgEvent(id);
                } else if (subscriber.target instanceof ArrayListener) {
                    ((ArrayListener) subscriber.target).onSimpleEvent(id);
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * ArrayListener targets get onObjectArray; others get onEvent invoked with id prepended. For
     * example, dispatch(7, "a", 3) looks up onEvent(Integer, String, Integer), so a method
     * declared with int or Object parameters is not found.
     */
    public void dispatch(Integer id, Object... args) {
        ConcurrentLinkedQueue<Subscription> subscriptions = queues.get(id);
        if (subscriptions == null) {
            return;
        }

        Class[] paramTypes = null;
        Object[] actualArgs = null;

        for (Subscription subscriber : subscriptions) {
            Method method = subscriber.method;
            if (subscriber.target instanceof EventBus.ArrayListener) {
                ((EventBus.ArrayListener) subscriber.target).onObjectArray(id, args);
                continue;
            } else {
                if (paramTypes == null) {
                    // Only create these once and re-use.
                    paramTypes = new Class[args.length + 1];
                    paramTypes[0] = Integer.class;
                    actualArgs = new Object[args.length + 1];
                    actualArgs[0] = id;

                    for (int j = 0; j < args.length; j++) {
                        // Each argument must be non-null, since its runtime class forms the
                        // signature.
                        paramTypes[j + 1] = args[j].getClass();
                        actualArgs[j + 1] = args[j];
                    }
                }

                // The cached method is reused only while its parameter types equal this call's, so
                // alternating argument types cause repeated lookups.
                if (method == null || !Arrays.equals(paramTypes, method.getParameterTypes())) {
                    try {
                        method = subscriber.target.getClass().getMethod("onEvent", paramTypes);
                        method.setAccessible(true);
                        subscriber.method = method;
                    } catch (NoSuchMethodException e) {
                        logError(e);
                        // A missing onEvent aborts the whole dispatch, so later subscribers in the
                        // queue are not called.
                        throw new RuntimeException(e);
                    }
                }
            }

            try {
                // Exceptions thrown inside onEvent arrive wrapped as InvocationTargetException and
                // are only logged.
                method.invoke(subscriber.target, actualArgs);
            } catch (IllegalAccessException | InvocationTargetException e) {
                logError(e);
            } catch (Exception e) {
                e.printStackTrace();
                logError(e);
            }
        }
    }

    /**
     * Each call starts its own thread, so these events have no ordering relative to one another.
     */
    public void dispatchInBackground(Integer id, Object... args) {
        new Thread("EventParallel") {
            @Override
            public void run() {
                dispatch(id, args);
            }
        }.start();
    }

    public void logError(Exception e) {
        e.printStackTrace();
    }

    /**
     * Starts a HandlerThread when none is running or the old one has died, then blocks on the
     * latch until onLooperPrepared has created handler. Being synchronized, it prevents two
     * callers from starting two threads.
     */
    public synchronized void ensureStarted() {
        final CountDownLatch latch = new CountDownLatch(1);

        if (!started || handlerThread == null || !handlerThread.isAlive()) {
            started = false;
            handlerThread = new HandlerThread(threadName) {
                @Override
                public void onLooperPrepared() {
                    handler = new Handler(getLooper());
                    started = true;
                    latch.countDown();
                }
            };
            handlerThread.start();
        }

        if (!started) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribe to an event by passing an event listener action
     * @param id id of the event to subscribe to
     * @param targetListener event listener action
     */
    public void subscribe(int id, Object targetListener) {
        int[] events = new int[]{ id };
        String methodName = "onEvent";

        // Takes the first public onEvent, inherited ones included, in the unspecified order of
        // getMethods. With overloads, dispatch later swaps it for the match.
        Method[] tagetMethods = targetListener.getClass().getMethods();
        for (Method m : tagetMethods) {
            if (m.getName().equals(methodName)) {
                final Subscription buffer = new Subscription(targetListener, m);
                addSubscription(events[0], buffer);
                return;
            }
        }
        throw new RuntimeException("Event listener object do not have method " + methodName);
    }

    /**
     * Subscriptions are created without a method; dispatch resolves onEvent on first use.
     */
    public final void subscribeMany(final Subscriber subscriber, final int ... events) {
        for (int event : events) {
            addSubscription(event, new Subscription(subscriber));
        }
    }

    public final void addSubscription(Integer event, Subscription subscription) {
        // If two threads race here, putIfAbsent keeps the first queue, and the following get
        // returns that shared queue.
        if (!queues.containsKey(event)) {
            ConcurrentLinkedQueue<Subscription> queue = new ConcurrentLinkedQueue<>();
            queues.putIfAbsent(event, queue);
        }
        ConcurrentLinkedQueue<Subscription> queue = queues.get(event);
        // Removing first replaces an earlier subscription for the same target and moves it to the
        // end of the delivery order.
        synchronized (queue) {
            queue.remove(subscription);
            queue.add(subscription);
        }
    }

    /**
     * Post a task to the queue and hold for execution some milliseconds in future.
     * @param task task to be executed
     * @param delayMillis milliseconds to hold the task
     */
    public void postDelayed(Runnable task, long delayMillis) {
        ensureStarted();
        handler.postDelayed(task, delayMillis);
    }
}
