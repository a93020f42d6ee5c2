// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Assorted helpers: worker pools and clocks. */
public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors() - 1), daemonThreads("Worker-Main-"));

    private Util() {
    }

    private static ThreadFactory daemonThreads(String prefix) {
        AtomicInteger count = new AtomicInteger(1);
        return task -> {
            Thread thread = new Thread(task, prefix + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** The pool for background work (worldgen searches and the like). */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
