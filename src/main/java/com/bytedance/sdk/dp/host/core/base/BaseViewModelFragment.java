package com.bytedance.sdk.dp.host.core.base;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.dp.DPWidgetParam;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
 * Base of the pages driven by a view model: the page observes LiveData of its {@link #viewModel}
 * (of the class given as VM) and is configured by widget params P and the host's common params.
 * Hooks, in order:
 * <ol>
 * <li>{@link #initialize()} makes the view model (the page's owner may call it, and
 * {@link #initParams}, before the page is shown; else it runs when the page is first created);</li>
 * <li>{@link #getLayoutId()}, then {@link #initViews(View)} with the new layout;</li>
 * <li>{@link #onViewCreated(View, Bundle)} once the view exists, which calls
 * {@link #onLoadData()}: observe and start loading there;</li>
 * <li>{@link #showLoading()}/{@link #hideLoading()} while the view model's requests run.</li>
 * </ol>
 * The page is the {@link LifecycleOwner} its observers use ({@link #getLifecycleOwner()}): created
 * with its view, started, resumed, paused and stopped with its host fragment, destroyed with its
 * view, so observers stop with the view and start again with a new one.
 */
public abstract class BaseViewModelFragment<VM extends BaseViewModel, P extends DPWidgetParam> extends BaseFragment
        implements LifecycleOwner {

    protected VM viewModel;
    protected P widgetParam;
    protected Map<String, Object> commonParams;
    /**
     * The context of the page's views, set with the layout.
     */
    protected Context context;

    private LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    /**
     * Makes the view model, once.
     */
    public void initialize() {
        if (viewModel == null) {
            viewModel = createViewModel();
        }
    }

    public void initParams(P params, Map<String, Object> commonParams) {
        this.widgetParam = params;
        this.commonParams = commonParams;
    }

    /**
     * The page's layout: a layout resource id (Integer) or a ready view.
     */
    public abstract Object getLayoutId();

    public void initViews(View rootView) {
    }

    /**
     * Called once the page's view exists; subclasses call through to keep {@link #onLoadData()}.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onLoadData();
    }

    public void onLoadData() {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * The activity showing the page, for dialogs and toasts; null while detached.
     */
    public Activity getActivityContext() {
        return getHostActivity();
    }

    /**
     * Leaves the page by finishing the activity that shows it.
     */
    public void close() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected Object getLayout() {
        return getLayoutId();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initialize();
    }

    @Override
    protected void initView(View rootView) {
        context = rootView.getContext();
        initViews(rootView);
    }

    @Override
    protected void loadData() {
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            // A new view after the last one was destroyed: observers start over with it.
            lifecycle = new LifecycleRegistry(this);
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        viewModel.loading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading != null && loading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        });
        onViewCreated(rootView, null);
    }

    @Override
    protected void onFragmentStart() {
        super.onFragmentStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onFragmentPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onFragmentPause();
    }

    @Override
    protected void onFragmentStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onFragmentStop();
    }

    @Override
    protected void onFragmentDestroyView() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onFragmentDestroyView();
    }

    /**
     * A new instance of the class given for VM where a subclass extends this class.
     */
    @SuppressWarnings("unchecked")
    private VM createViewModel() {
        Class<?> type = getClass();
        while (type.getSuperclass() != BaseViewModelFragment.class) {
            type = type.getSuperclass();
        }
        Class<VM> vmClass = (Class<VM>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return vmClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("view model not made: " + vmClass, e);
        }
    }
}
