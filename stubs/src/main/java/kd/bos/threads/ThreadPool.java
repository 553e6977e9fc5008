/*
 * Stand-in for the host platform's thread pool: its tasks run on its own worker threads. So that
 * a run prints the same lines each time, a task given to the pool waits in the run's host until
 * the host lets background work go on (the runner's "tick" step, after the tick itself).
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.stub.Host;

public class ThreadPool {
    private final ExecutorService workers;

    ThreadPool(String name, int size) {
        workers = Executors.newFixedThreadPool(size, task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable task) {
        Host.current().jobs().add(() -> workers.submit(task));
    }
}
