package com.bytedance.sdk.dp.host.core.base;

import android.arch.lifecycle.MutableLiveData;

/**
 * Base of the view models of the pages built on {@link BaseViewModelFragment}. A model publishes
 * each answer as a {@link Result} in a LiveData the page observes, and tells in {@link #loading}
 * whether any of its requests is running, which the page shows as its loading view.
 */
public class BaseViewModel {

    /**
     * How a request ended.
     */
    public enum Status {
        SUCCESS,
        FAILED
    }

    /**
     * The outcome of one request: its status, the data (null on failure) and an extra value the
     * model documents (e.g. whether more pages follow).
     */
    public static class Result<T> {

        private final Status status;
        private final T data;
        private final Object extra;

        private Result(Status status, T data, Object extra) {
            this.status = status;
            this.data = data;
            this.extra = extra;
        }

        public static <T> Result<T> success(T data, Object extra) {
            return new Result<>(Status.SUCCESS, data, extra);
        }

        public static <T> Result<T> failed(Object extra) {
            return new Result<>(Status.FAILED, null, extra);
        }

        public Status getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }

        public Object getExtra() {
            return extra;
        }
    }

    /**
     * True while at least one request of this model runs.
     */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private int running;

    /**
     * Counts a request as started; call on the main thread, paired with {@link #endRequest()}.
     */
    protected void startRequest() {
        running++;
        loading.setValue(true);
    }

    protected void endRequest() {
        running = Math.max(0, running - 1);
        if (running == 0) {
            loading.setValue(false);
        }
    }
}
