/*
 * Checks FactoryPools' pools. A released object comes back on the next acquire, list pools clear a
 * list before handing it out, a full pool refuses a release, and an empty pool calls its factory.
 * The made counter records each factory call, so it shows when an acquire reused an object and
 * when it created a new one.
 */
package util.pool;

import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The pools hand out reset objects, keep at most their size and fall back to the factory
 * when empty (Robolectric for the pool's Log).
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    @Test
    public void listPoolHandsOutEmptyLists() {
        Pools.Pool<List<String>> pool = FactoryPools.newListPool(2);
        List<String> list = pool.acquire();
        assertTrue(list.isEmpty());
        list.add("used");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // The pool held one list and it was just taken again, so this acquire creates a new list.
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void boundedPoolKeepsAtMostItsSize() {
        final int[] made = {0};
        Pools.Pool<Item> pool = FactoryPools.newBoundedPool(2, new FactoryPools.Factory<Item>() {
            @Override
            public Item create() {
                made[0]++;
                return new Item();
            }
        });
        Item a = pool.acquire();
        Item b = pool.acquire();
        Item c = pool.acquire();
        assertEquals(3, made[0]);
        assertTrue(pool.release(a));
        assertTrue(pool.release(b));
        // With a size of 2 the pool is full after a and b, so c is refused.
        assertFalse(pool.release(c));
        // Objects come back in reverse release order: b was released last, so it is handed out
        // first.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertEquals(3, made[0]);
        pool.acquire();
        // The pool is empty again, so this acquire makes the fourth object.
        assertEquals(4, made[0]);
    }

    /**
     * Poolable objects must expose a StateVerifier, so this type keeps one per instance.
     */
    private static class Item implements FactoryPools.Poolable {
        private final StateVerifier verifier = new StateVerifier();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }
}
