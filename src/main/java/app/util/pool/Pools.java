package app.util.pool;

import android.util.Log;

/**
 * Static helpers that build pools whose instances come from a Factory when the wrapped pool yields
 * null.
 */
public final class Pools {

	private static final String TAG = "FactoryPools";

	public interface Poolable {
		PoolState getState();
	}
	
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> k.h.l.c<T> create(int max, Factory<T> factory) {
        return new LoggingPool<>(new k.h.l.e_2<T>(max), factory, (Resetter<T>) (Resetter<?>) NO_OP_RESETTER);
    }

    public interface Resetter<T> {
        void reset(T reset);
    }

    public interface Factory<T> {
        T create();
    }

	public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Wraps another pool and adds creation on demand, verbose logging, reset on release and upkeep
     * of the Poolable released flag.
     */
    public static final class LoggingPool<T> implements k.h.l.c<T> {
        public final k.h.l.c<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public LoggingPool(k.h.l.c<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T b() {
            T result = pool.b();
            if (result == null) {
                result = factory.create();
                // Checked first so the class-name string is only built when verbose logging is
                // enabled for this tag.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }

	        // Poolable items must return a PoolState.DefaultPoolState from getState(), or this
	        // cast throws ClassCastException.
	        if( result instanceof Poolable ) {
		        ((PoolState.DefaultPoolState) ((Poolable) result).getState()).released = false;
	        }

            return result;
        }

        @Override
        public boolean a(T instance) {
	        // The flag and the reset come before the item goes back into the wrapped pool.
	        if( instance instanceof Poolable ) {
		        ((PoolState.DefaultPoolState) ((Poolable) instance).getState()).released = true;
	        }

            resetter.reset(instance);
            return pool.a(instance);
        }
    }
}
