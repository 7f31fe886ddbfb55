/*
 * Keeps up to maxSize spare objects in a fixed array used as a stack. acquire returns the most
 * recently released object, or null when empty. release refuses an instance that is already
 * pooled, compared by identity.
 */
package app.util;

import androidx.core.util.Pools.Pool;

/**
 * 非同步，有max size的簡單memory pool
 **/
public class ObjectPool<T> implements Pool<T> {

    public final Object[] items;
    public int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxSize];
    }

    public final boolean contains(T item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
        if (size > 0) {
            final int last = size - 1;
            final Object item = items[last];
            // Clearing the slot drops the pool's reference, so the handed-out object is held only
            // by the caller.
            items[last] = null;
            size--;
            return (T) item;
        }
        return null;
    }

    @Override
    public boolean release(T item) {
        if (contains(item)) throw new IllegalStateException("Already in the pool!");
        // When the pool is full, the item is not stored and false is returned.
        if (size < items.length) {
            items[size] = item;
            size++;
            return true;
        }
        return false;
    }
}
