/*
 * Stand-in for the host platform's thread pools factory.
 */
package kd.bos.threads;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, size);
    }
}
