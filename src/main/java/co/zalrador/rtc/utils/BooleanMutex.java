package co.zalrador.rtc.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A flag that threads can wait on: get blocks until another thread sets it to true.
 */
public class BooleanMutex {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition becameTrue = lock.newCondition();
    private boolean value;

    public BooleanMutex(boolean value) {
        this.value = value;
    }

    public void set(boolean value) {
        lock.lock();
        try {
            this.value = value;
            if (value) {
                becameTrue.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns at once when the flag is true, otherwise waits until it becomes true. Throws
     * TimeoutException when it is still false after the timeout.
     */
    public void get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        lock.lock();
        try {
            long nanos = unit.toNanos(timeout);
            while (!value) {
                if (nanos <= 0) {
                    throw new TimeoutException();
                }
                nanos = becameTrue.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }
}
