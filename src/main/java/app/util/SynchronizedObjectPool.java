/*
 * Runs acquire and release while holding one lock, so the size and slot updates in each call
 * cannot interleave across threads.
 */
package app.util;

/*

SynchronizedObjectPool

thread-safe版本

*/

public class SynchronizedObjectPool<T> extends ObjectPool<T> {

    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T item) {
        synchronized (lock) {
            return super.release(item);
        }
    }
}
