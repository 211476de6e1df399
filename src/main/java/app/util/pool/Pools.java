/*
 * Builds bounded object pools. create wraps a synchronized androidx pool of the given capacity in
 * LoggingPool, which calls the factory when the pool is empty. LoggingPool also marks Poolable
 * objects as not released on acquire and as released on release.
 */
package app.util.pool;

import android.util.Log;

public final class Pools {

	private static final String TAG = "FactoryPools";

	public interface Poolable {
		PoolState getState();
	}
	
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> create(int max, Factory<T> factory) {
        // The double cast is needed because NO_OP_RESETTER is typed for Object; it ignores its
        // argument, so it serves any T.
        return new LoggingPool<>(new androidx.core.util.Pools.SynchronizedPool<T>(max), factory, (Resetter<T>) (Resetter<?>) NO_OP_RESETTER);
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

    public static final class LoggingPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public LoggingPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }

	        // Poolable objects must return a PoolState.DefaultPoolState from getState, or this
	        // cast throws ClassCastException.
	        if( result instanceof Poolable ) {
		        ((PoolState.DefaultPoolState) ((Poolable) result).getState()).released = false;
	        }

            return result;
        }

        @Override
        public boolean release(T instance) {
	        if( instance instanceof Poolable ) {
		        ((PoolState.DefaultPoolState) ((Poolable) instance).getState()).released = true;
	        }

            resetter.reset(instance);
            // The flag and reset are applied before this call, so when the pool is already full
            // and returns false, the dropped instance is still marked released.
            return pool.release(instance);
        }
    }
}
