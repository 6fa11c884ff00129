package com.bytedance.sdk.dp.host.core.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * Pull-to-refresh and pull-up-to-load container around one content view (a list or a pager).
 * <p>
 * Pulling down while the content is at its top slides the refresh header ({@link #setRefreshView})
 * in; released past the pull-to-refresh height it stays at the refresh height, shows its refreshing
 * state and calls {@link OnRefreshListener#onRefresh()} until {@link #setRefreshing(boolean)
 * setRefreshing(false)}. Pulling up while the content is at its end does the same with the load
 * footer ({@link #setLoadView}) and {@link OnLoadListener#onLoad()}, ended by
 * {@link #setLoading(boolean) setLoading(false)}. The finger moves the views by
 * {@link #getDragRate()} of its distance. The content moves with the header and the footer, unless
 * {@link #setRefreshFixedContent fixed} (then the header slides over it).
 * <p>
 * The header and footer hear the pull through {@link RefreshStateListener}: {@code onPull(distance,
 * maximum distance, trigger distance)}, {@code onPullToRefresh} below the trigger,
 * {@code onReleaseToRefresh} past it, {@code onRefreshing} while refreshing or loading.
 */
public class DPRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_PULL_TO_LOAD = 4;
    private static final int STATE_RELEASE_TO_LOAD = 5;
    private static final int STATE_LOADING = 6;

    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_MS = 250;

    private View contentView;
    private DPBaseRefreshView refreshView;
    private DPBaseLoadView loadView;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    private boolean refreshEnable = true;
    private boolean loadEnable = true;
    private boolean canSecondFloor = false;
    private boolean refreshFixedContent = false;
    private int refreshHeight;
    private int refreshOffset;
    private int pullToRefreshHeight;
    private int loadHeight;
    private int loadOffset;
    private int loadToRefreshHeight;

    private final int touchSlop;
    private int state = STATE_IDLE;
    private boolean secondFloorShown;
    /**
     * Current pull: positive moves the header in, negative the footer.
     */
    private float offset;
    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private boolean draggingDown;
    private ValueAnimator animator;

    public DPRefreshLayout(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPRefreshLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshHeight = dp(50);
        pullToRefreshHeight = dp(60);
        loadHeight = dp(50);
        loadToRefreshHeight = dp(60);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRefreshView(DPBaseRefreshView view) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        applyOffset();
    }

    public void setLoadView(DPBaseLoadView view) {
        if (loadView != null) {
            removeView(loadView);
        }
        loadView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        applyOffset();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = (OnRefreshListener) ZeusTransformUtils.wrapperContextForParams(listener,
                OnRefreshListener.class, "com.byted.dpsdksp");
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = (OnLoadListener) ZeusTransformUtils.wrapperContextForParams(listener,
                OnLoadListener.class, "com.byted.dpsdksp");
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnable = enable;
    }

    public void setLoadEnable(boolean enable) {
        this.loadEnable = enable;
    }

    /**
     * Lets a long pull past twice the trigger show the header's second floor.
     */
    public void setIsCanSecondFloor(boolean canSecondFloor) {
        this.canSecondFloor = canSecondFloor;
    }

    /**
     * Keeps the content in place while the header is pulled in; the footer still pushes it.
     */
    public void setRefreshFixedContent(boolean fixed) {
        this.refreshFixedContent = fixed;
        applyOffset();
    }

    /**
     * How far the header stays pulled in while refreshing, in pixels.
     */
    public void setRefreshHeight(int height) {
        this.refreshHeight = height;
    }

    /**
     * Extra distance, in pixels, by which the header sits lower than the pull.
     */
    public void setRefreshOffset(int offset) {
        this.refreshOffset = offset;
        applyOffset();
    }

    /**
     * How far the header must be pulled, in pixels, for a release to refresh.
     */
    public void setPullToRefreshHeight(int height) {
        this.pullToRefreshHeight = height;
    }

    /**
     * How far the footer stays pulled in while loading, in pixels.
     */
    public void setLoadHeight(int height) {
        this.loadHeight = height;
    }

    /**
     * Extra distance, in pixels, by which the footer sits higher than the pull.
     */
    public void setLoadOffset(int offset) {
        this.loadOffset = offset;
        applyOffset();
    }

    /**
     * How far the footer must be pulled, in pixels, for a release to load.
     */
    public void setLoadToRefreshHeight(int height) {
        this.loadToRefreshHeight = height;
    }

    /**
     * Shows or ends the refreshing state without calling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (state != STATE_REFRESHING) {
                enterRefreshing(false);
            }
        } else if (state == STATE_REFRESHING || offset > 0) {
            setState(STATE_IDLE);
            animateTo(0);
        }
    }

    /**
     * Shows or ends the loading state without calling the listener.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            if (state != STATE_LOADING) {
                enterLoading(false);
            }
        } else if (state == STATE_LOADING || offset < 0) {
            setState(STATE_IDLE);
            animateTo(0);
        }
    }

    /**
     * Share of the finger's distance that the pull moves.
     */
    protected float getDragRate() {
        return DRAG_RATE;
    }

    /**
     * The pull, in pixels, past which a release refreshes.
     */
    protected int getRefreshMidHeight() {
        return pullToRefreshHeight;
    }

    /**
     * The pull, in pixels, past which a release loads.
     */
    protected int getLoadMidHeight() {
        return loadToRefreshHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContentView();
    }

    private void findContentView() {
        if (contentView != null && contentView.getParent() == this) {
            return;
        }
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshView && child != loadView) {
                contentView = child;
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        findContentView();
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        measureEdgeView(refreshView, innerWidth);
        measureEdgeView(loadView, innerWidth);
    }

    private void measureEdgeView(View view, int width) {
        if (view == null) {
            return;
        }
        LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (contentView != null) {
            contentView.layout(left, top, right, bottom);
        }
        // The header rests just above the top edge and the footer just below the bottom edge;
        // pulls move them in by translation.
        if (refreshView != null) {
            refreshView.layout(left, top - refreshView.getMeasuredHeight(), right, top);
        }
        if (loadView != null) {
            loadView.layout(left, bottom, right, bottom + loadView.getMeasuredHeight());
        }
        applyOffset();
    }

    private boolean canContentScrollUp() {
        return contentView != null && contentView.canScrollVertically(-1);
    }

    private boolean canContentScrollDown() {
        return contentView != null && contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && state == STATE_IDLE) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && refreshEnable && !canContentScrollUp()) {
                            startDrag(ev.getY(), true);
                        } else if (dy < 0 && loadEnable && !canContentScrollDown()) {
                            startDrag(ev.getY(), false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag(float y, boolean down) {
        dragging = true;
        draggingDown = down;
        dragStartY = y;
        secondFloorShown = false;
        cancelAnimation();
        setState(down ? STATE_PULL_TO_REFRESH : STATE_PULL_TO_LOAD);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Nothing below took the gesture, so it may start a pull here as well.
                    onInterceptTouchEvent(ev);
                }
                if (dragging) {
                    float pull = (ev.getY() - dragStartY) * getDragRate();
                    pull = draggingDown ? Math.max(0, pull) : Math.min(0, pull);
                    onPull(pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return dragging;
        }
    }

    private void onPull(float pull) {
        offset = pull;
        applyOffset();
        if (pull >= 0 && draggingDown) {
            float max = pullToRefreshHeight * 2f;
            if (refreshView != null) {
                refreshView.onPull(pull, max, pullToRefreshHeight);
            }
            setState(pull >= pullToRefreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
            if (canSecondFloor && !secondFloorShown && pull >= max && refreshView != null) {
                secondFloorShown = true;
                refreshView.showSecondFloor();
            }
        } else if (pull <= 0 && !draggingDown) {
            float distance = -pull;
            if (loadView != null) {
                loadView.onPull(distance, loadToRefreshHeight * 2f, loadToRefreshHeight);
            }
            setState(distance >= loadToRefreshHeight ? STATE_RELEASE_TO_LOAD : STATE_PULL_TO_LOAD);
        }
    }

    private void onRelease() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            enterRefreshing(true);
        } else if (state == STATE_RELEASE_TO_LOAD) {
            enterLoading(true);
        } else {
            setState(STATE_IDLE);
            animateTo(0);
        }
    }

    private void enterRefreshing(boolean notify) {
        setState(STATE_REFRESHING);
        animateTo(refreshHeight);
        if (notify && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void enterLoading(boolean notify) {
        setState(STATE_LOADING);
        animateTo(-loadHeight);
        if (notify && loadListener != null) {
            loadListener.onLoad();
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case STATE_PULL_TO_REFRESH:
                if (refreshView != null) {
                    refreshView.onPullToRefresh();
                }
                break;
            case STATE_RELEASE_TO_REFRESH:
                if (refreshView != null) {
                    refreshView.onReleaseToRefresh();
                }
                break;
            case STATE_REFRESHING:
                if (refreshView != null) {
                    refreshView.onRefreshing();
                }
                break;
            case STATE_PULL_TO_LOAD:
                if (loadView != null) {
                    loadView.onPullToRefresh();
                }
                break;
            case STATE_RELEASE_TO_LOAD:
                if (loadView != null) {
                    loadView.onReleaseToRefresh();
                }
                break;
            case STATE_LOADING:
                if (loadView != null) {
                    loadView.onRefreshing();
                }
                break;
            default:
                break;
        }
    }

    private void animateTo(float target) {
        cancelAnimation();
        if (offset == target) {
            applyOffset();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyOffset() {
        if (contentView != null) {
            boolean fixed = offset > 0 && refreshFixedContent;
            contentView.setTranslationY(fixed ? 0 : offset);
        }
        if (refreshView != null) {
            boolean visible = offset > 0;
            refreshView.setVisibility(visible ? VISIBLE : INVISIBLE);
            refreshView.setTranslationY(visible ? offset + refreshOffset : 0);
        }
        if (loadView != null) {
            boolean visible = offset < 0;
            loadView.setVisibility(visible ? VISIBLE : INVISIBLE);
            loadView.setTranslationY(visible ? offset - loadOffset : 0);
        }
    }
}
