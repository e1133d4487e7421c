package util.pool;

import android.support.v4.util.Pools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating some useful {@link Pools.Pool} implementations.
 */
public final class FactoryPools {

    /**
     * One shared instance serves every element type; it keeps no state, so the cast in
     * noOpResetter holds for any T.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Poolable objects get no reset step here; their only hooks on hand-out and return are the
     * state verifier calls in FactoryPool.
     */
    private static <T extends Poolable> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> createPool(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * The unchecked cast holds because reset never reads its argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Returns a bounded Pool of the given size and a {@link Factory} for creating new objects when
     * the pool runs out.
     *
     * @param maxPoolSize The maximum number of instances of the given type that can exist in the
     *                    pool.
     * @param factory     The factory to use to create new instances when the pool is empty.
     * @param <T>         The type of object contained by the pool.
     */
    public static <T extends Poolable> Pools.Pool<T> newBoundedPool(
            int maxPoolSize, Factory<T> factory) {
        // New objects come from factory whenever the bounded pool yields none.
        return wrapPool(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
    }

    /**
     * Returns a new list pool holding up to 20 lists.
     * <p>See {@link #newListPool(int)}.
     */
    public static <T> Pools.Pool<List<T>> newDefaultListPool() {
        return newListPool(20);
    }

    /**
     * Returns a new list pool with the given limit. Lists are cleared before they are put back.
     */
    public static <T> Pools.Pool<List<T>> newListPool(int maxPoolSize) {
        // The resetter clears each list before it goes back, so acquire() hands out empty lists whether
        // they are new or reused.
        return createPool(
                new Pools.SynchronizedPool<List<T>>(maxPoolSize),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                }, new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> poolable) {
                        poolable.clear();
                    }
                });
    }

    /**
     * Wraps another Pools.Pool. acquire() falls back to the factory when the wrapped pool gives null, and release(...)
     * resets an instance before passing it on.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {

        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // factory.create() must not return null. The verbose log calls getClass() on the
            // result, and callers would otherwise receive null.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Non-Poolable types, such as the lists from newListPool, skip the verifier.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(/*isReleased=*/ false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The verifier call and the reset both run even if the wrapped pool then refuses the
            // instance; its result is passed straight through.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(/*isReleased=*/ true);
            }
            // Reset runs before the instance re-enters the pool, so no later acquire() can receive an
            // uncleared object.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * An interface that can be implemented to allow any class to have its state verified with
     * {@link StateVerifier}.
     */
    public interface Poolable {

        /**
         * Returns a {@link StateVerifier} for the associated instance.
         */
        StateVerifier getStateVerifier();
    }

    /**
     * A factory interface for creating objects to be placed in a {@link Pools.Pool}.
     *
     * @param <T> The type of object that will be created.
     */
    public interface Factory<T> {

        /**
         * Returns a new instance of the object.
         */
        T create();
    }

    /**
     * A callback that can be used to reset objects before they are re-added to a {@link Pools.Pool}.
     *
     * <p>This will be most commonly used with collections to be sure that they are empty before they
     * are re-added to a pool.
     *
     * @param <T> The type of object that will be reset.
     */
    public interface Resetter<T> {

        /**
         * Resets the given object before it is placed back in the pool.
         */
        void reset(T object);
    }
}
