package com.bytedance.sdk.dp.host.core.base;

/**
 * Base of the presenters: keeps the attached view in {@link #view} until {@link #detachView()}.
 */
public class BasePresenter<V> implements BaseContract.Presenter<V> {

    protected V view;

    @Override
    public void setView(V view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
