package com.pritavex.sdk.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's named task queue. Tests, reports and configuration downloads run one at a time;
 * while the queue is paused (an export or archive is running) new tests are not started.
 */
class ReportSender {

    private static final String EXPORT = "EXPORT_DATABASE_DATA";
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private static final Map<String, Future<?>> tasks = new HashMap<>();
    private static volatile boolean paused;

    static synchronized void dispatchIfAllowed(Runnable task, String name) {
        if (!paused) {
            submit(task, name);
        }
    }

    private static synchronized boolean submit(Runnable task, String name) {
        Future<?> running = tasks.get(name);
        if (running != null && !running.isDone()) {
            return false;
        }
        tasks.put(name, queue.submit(task));
        return true;
    }

    static synchronized void cancelTask(String name) {
        Future<?> task = tasks.remove(name);
        if (task != null) {
            task.cancel(true);
        }
    }

    static synchronized boolean isExportInProgress() {
        Future<?> task = tasks.get(EXPORT);
        return task != null && !task.isDone();
    }

    static boolean queueArchive(Runnable task, String name) {
        return submit(task, name);
    }

    static void queueExport(ExportTask task, String name) {
        submit(task, name);
    }

    static void pause() {
        paused = true;
    }

    static void resume() {
        paused = false;
    }
}
