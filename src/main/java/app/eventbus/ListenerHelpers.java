/*
 * Default behaviour behind EventBus.ArrayListener. sendArray unwraps a lone primitive array into
 * the matching typed callback. The typed defaults re-wrap their array into Object[] and call
 * onArrayEvent, whose default does nothing. A listener overriding only onArrayEvent therefore
 * still receives every array, while an overridden typed method takes precedence.
 */
package app.eventbus;

public final class ListenerHelpers {

    public static void sendBytes(EventBus.ArrayListener listener, Integer id, byte[] bytes) {
        listener.onArrayEvent(id, new Object[]{bytes});
    }

    public static void sendChars(EventBus.ArrayListener listener, Integer id, char[] chars) {
        listener.onArrayEvent(id, new Object[]{chars});
    }

    public static void sendDoubles(EventBus.ArrayListener listener, Integer id, double[] doubles) {
        listener.onArrayEvent(id, new Object[]{doubles});
    }

    public static void sendFloats(EventBus.ArrayListener listener, Integer id, float[] floats) {
        listener.onArrayEvent(id, new Object[]{floats});
    }

    public static void sendInts(EventBus.ArrayListener listener, Integer id, int[] ints) {
        listener.onArrayEvent(id, new Object[]{ints});
    }

    public static void sendLongs(EventBus.ArrayListener listener, Integer id, long[] longs) {
        listener.onArrayEvent(id, new Object[]{longs});
    }

    /**
     * Default for onEmptyEvent, so no-argument events are dropped unless the listener overrides
     * it.
     */
    public static void skipEvent(EventBus.ArrayListener listener, Integer id) {}

    public static void sendEmpty(EventBus.ArrayListener listener, Integer id) {
        listener.onEmptyEvent(id);
    }

    public static void skipArrayEvent(EventBus.ArrayListener listener, Integer id, Object[] args){}

    public static void sendArray(EventBus.ArrayListener listener, Integer id, Object[] args){
        // Only a single argument is inspected. For example, {byte[4]} reaches onByteArray, while
        // {byte[4], 1}, {short[2]} or {"x"} go to onArrayEvent unchanged.
        if(args.length == 1){
            Object c = args[0];
            if (c instanceof byte[]) {
                listener.onByteArray(id, (byte[]) c);
            } else if (c instanceof long[]) {
                listener.onLongArray(id, (long[]) c);
            } else if (c instanceof int[]) {
                listener.onIntArray(id, (int[]) c);
            } else if (c instanceof float[]) {
                listener.onFloatArray(id, (float[]) c);
            } else if (c instanceof double[]) {
                listener.onDoubleArray(id, (double[]) c);
            } else if (c instanceof char[]) {
                listener.onCharArray(id, (char[]) c);
            } else {
                listener.onArrayEvent(id, args);
            }
        } else {
            listener.onArrayEvent(id, args);
        }
    }

}
