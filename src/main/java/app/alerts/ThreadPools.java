/*
 * Shared executor for the update tasks. With zero core threads and an unbounded queue it keeps at
 * most one worker, so tasks run in submission order.
 */
package app.alerts;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools {


    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0,
            Runtime.getRuntime().availableProcessors() * 4,
            0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
}
