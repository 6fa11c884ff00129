/*
 * Pairs a MediaLoadTask with an integer action code and formats both as multi-line log text,
 * leaving out the task section when the task is null.
 */
package com.bytedance.vcloud.preload;

public class MediaLoadAction {
    public MediaLoadTask task = null;
    public int action = 0;

    public MediaLoadAction(MediaLoadTask task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n MediaLoadAction: \n");
        if (this.task != null) {
            sb.append("mTask: " + this.task.toString() + "\n");
        }
        sb.append("mAction: " + this.action + "\n");
        return sb.toString();
    }
}
