package com.bytedance.sdk.dp.proguard.task;

import com.bytedance.sdk.dp.utils.LG;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's small background tasks (file reads and writes) one after another on one daemon
 * thread, in the order they were given; a task that throws is logged and the next one runs.
 */
public final class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dp-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    private TaskRunner() {
    }

    public void execute(final Task task) {
        if (task == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    LG.e("TaskRunner", "task failed", e);
                }
            }
        });
    }
}
