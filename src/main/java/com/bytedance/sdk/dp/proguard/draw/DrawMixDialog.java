/*
 * Bottom-sheet dialog listing a mix's FeedItems, highlighting the selected one, with
 * pull-to-refresh and load-more handed to a Listener. Callers set items, selected position, title,
 * episode count and listener before the first show, since onCreate runs initViews, which reads
 * them once to build the header, adapter and scroll position. A tap on a FeedItem reports its
 * adapter position and dismisses; refresh and load requests go to the Listener, whose results come
 * back through appendItems, insertItems, setLoading and setRefreshing. When refresh is off and the
 * list is at its top, a downward drag moves the sheet and a release past a quarter of the content
 * height dismisses it.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.DPInterceptLinearLayout;
import com.bytedance.sdk.dp.host.core.view.refresh.DPDmtLoadView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPDmtRefreshView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPRefreshLayout;
import com.bytedance.sdk.dp.host.core.view.rv.LoadMoreScrollListener;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawMixDialog extends Dialog {

    /**
     * Scrolled by onTouchEvent to drag the sheet; a negative scrollY means it is pulled down.
     */
    private View dialogView;
    private DPInterceptLinearLayout interceptLayout;
    private DPRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private Listener listener;

    /**
     * List given to setItems; initViews hands it to the adapter once, and the item factory
     * searches it to find the selected entry.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Index into items of the entry drawn with the mix style; -1 by default.
     */
    private int selectedPosition = -1;
    private int episodeCount;
    private String title;
    /**
     * y of the last move event, 0 while no drag is in progress, so the first move only records it.
     */
    private float lastTouchY;
    /**
     * Kept here as well as on the refresh layout because canInterceptScroll reads it and initViews
     * applies it.
     */
    private boolean refreshEnabled = true;
    private boolean loadEnabled = true;
    /**
     * Created once and reused so updateFooter can find and remove the same instance.
     */
    private FooterItem footerItem;

    public DrawMixDialog(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.style.ttdp_draw_share_dialog_style, "style", "ttdp_draw_share_dialog_style"));
    }

    public void setItems(List list) {
        // Takes effect only before initViews runs; afterwards use appendItems or insertItems.
        this.items = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(Listener listener) {
        this.listener = (Listener) ZeusTransformUtils.wrapperContextForParams(listener, Listener.class, "com.byted.dpsdksp");
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_draw_mix_dialog_layout, "layout", "ttdp_draw_mix_dialog_layout"));
        if (getWindow() != null) {
            try {
                // A failure to set the animation is ignored and the dialog still opens.
                getWindow().setWindowAnimations(ZeusTransformUtils.mapRes(R.style.ttdp_animation_share_style, "style", "ttdp_animation_share_style"));
            } catch (Throwable th) {}
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViews();
    }

    public void initViews() {
        this.dialogView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dialog_layout, "id", "ttdp_dialog_layout"));
        this.interceptLayout = (DPInterceptLinearLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_content_layout, "id", "ttdp_content_layout")), DPInterceptLinearLayout.class, "com.byted.dpsdksp");
        this.interceptLayout.setOnInterceptListener(new DPInterceptLinearLayout.OnInterceptListener() {
            @Override
            public boolean shouldIntercept() {
                return DrawMixDialog.this.canInterceptScroll();
            }
        });
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_view_cancel1, "id", "ttdp_view_cancel1")).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                DrawMixDialog.this.dismiss();
            }
        });
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_close, "id", "ttdp_close")).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                DrawMixDialog.this.dismiss();
            }
        });
        ((TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_mix_dialog_title, "id", "ttdp_draw_mix_dialog_title")), TextView.class, "com.byted.dpsdksp")).setText(String.format("%s·更新至%d集", title, episodeCount));
        this.refreshLayout = (DPRefreshLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_refresh_layout, "id", "ttdp_refresh_layout")), DPRefreshLayout.class, "com.byted.dpsdksp");
        // Refresh and load distances are given in dp and converted to px.
        this.refreshLayout.setRefreshHeight(ScreenUtils.dp2px(50.0f));
        this.refreshLayout.setPullToRefreshHeight(ScreenUtils.dp2px(55.0f));
        this.refreshLayout.setRefreshOffset(ScreenUtils.dp2px(22.0f));
        this.refreshLayout.setRefreshView(new DPDmtRefreshView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        this.refreshLayout.setOnRefreshListener(new DPRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (DrawMixDialog.this.listener != null) {
                    DrawMixDialog.this.listener.onRefresh();
                }
            }
        });
        this.refreshLayout.setLoadView(new DPDmtLoadView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        this.refreshLayout.setLoadHeight(ScreenUtils.dp2px(60.0f));
        this.refreshLayout.setLoadToRefreshHeight(ScreenUtils.dp2px(70.0f));
        this.refreshLayout.setLoadOffset(ScreenUtils.dp2px(10.0f));
        // Loading can reach the listener from this layout or from the scroll listener below, so
        // onLoadMore may arrive through either path.
        this.refreshLayout.setOnLoadListener(new DPRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (DrawMixDialog.this.listener != null) {
                    DrawMixDialog.this.listener.onLoadMore();
                }
            }
        });
        this.refreshLayout.setRefreshEnable(this.refreshEnabled);
        this.refreshLayout.setLoadEnable(this.loadEnabled);
        this.recyclerView = (RecyclerView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_recycler_view, "id", "ttdp_recycler_view")), RecyclerView.class, "com.byted.dpsdksp");
        this.recyclerView.setLayoutManager(new LinearLayoutManager(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), LinearLayoutManager.VERTICAL, false));
        this.adapter = new MultiTypeAdapter(new ItemFactory() {
            @Override
            public BaseItem create(Object data) {
                if (ZeusTransformUtils.instanceOf(data, FeedItem.class)) {
                    DrawMixVideoItem item = new DrawMixVideoItem((FeedItem) ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp"));
                    // The highlighted entry is the one whose index in items, found with indexOf,
                    // equals selectedPosition.
                    if (DrawMixDialog.this.selectedPosition == DrawMixDialog.this.items.indexOf(data)) {
                        item.setMixStyle(true);
                    }
                    return item;
                } else if (!ZeusTransformUtils.instanceOf(data, FooterItem.class)) {
                    return null;
                } else {
                    return new BaseItem<FooterItem>((FooterItem) ZeusTransformUtils.preCheckCast(data, FooterItem.class, "com.byted.dpsdksp")) {
                        @Override
                        public int getItemType() {
                            // The footer's view type is its layout id, and it binds nothing.
                            return ZeusTransformUtils.mapRes(R.layout.ttdp_draw_mix_dialog_footer_item_view, "layout", "ttdp_draw_mix_dialog_footer_item_view");
                        }

                        @Override
                        public void onBind(ItemViewFinder finder) {
                        }
                    };
                }
            }
        });
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // This path checks loadEnabled itself; the refresh layout's path relies on
                // setLoadEnable.
                if (DrawMixDialog.this.loadEnabled && DrawMixDialog.this.listener != null) {
                    DrawMixDialog.this.listener.onLoadMore();
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.addItems(this.items);
        this.adapter.setItemEventListener(new MultiTypeAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, Object data, ItemViewFinder viewFinder, int position) {
                // The footer and other non-FeedItems ignore taps.
                if (!ZeusTransformUtils.instanceOf(data, FeedItem.class)) {
                    return;
                }
                if (DrawMixDialog.this.listener != null) {
                    // position is the adapter position, which also counts items inserted or
                    // appended after setItems.
                    DrawMixDialog.this.listener.onItemSelected(position);
                }
                DrawMixDialog.this.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, Object data, ItemViewFinder viewFinder, int position) {
                return false;
            }
        });
        // Leaves one entry above the selected one: selected 5 scrolls to 4, and -1 or 0 scroll to
        // 0.
        int tp = Math.max(0, this.selectedPosition - 1);
        RecyclerView.LayoutManager lm = this.recyclerView.getLayoutManager();
        if (lm != null) {
            lm.scrollToPosition(tp);
        }
        // Adds the footer now if loading was disabled before the adapter existed.
        updateFooter();
    }

    // 下拉刷新关闭且列表已在顶部时，由对话框自身处理下滑手势
    private boolean canInterceptScroll() {
        // Reads recyclerView, so it needs initViews to have run; canScrollVertically(-1) false
        // means the list is at its top.
        return !this.refreshEnabled && this.recyclerView.getScrollY() <= 0 && !this.recyclerView.canScrollVertically(-1);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Dragging is handled only while interception is allowed; the event still goes to the
        // superclass afterwards.
        if (canInterceptScroll()) {
            switch (event.getAction()) {
                // 1 is ACTION_UP: a release past a quarter of the content height dismisses (height
                // 800 gives -200, so a 250 px pull closes), then the sheet snaps back and tracking
                // resets.
                case 1:
                    // 下滑超过内容高度的四分之一则关闭
                    if (this.dialogView.getScrollY() < (-(this.interceptLayout.getHeight() / 4))) {
                        dismiss();
                    }
                    this.dialogView.scrollTo(0, 0);
                    this.lastTouchY = 0.0f;
                    break;
                // 2 is ACTION_MOVE: a downward finger move of dy pixels scrolls the sheet content
                // down by dy.
                case 2:
                    if (this.lastTouchY > 0.0f) {
                        int dy = (int) (event.getY() - this.lastTouchY);
                        this.dialogView.scrollBy(0, -dy);
                        // Clamped so the sheet can be pulled down but never pushed above its
                        // resting place.
                        if (this.dialogView.getScrollY() > 0) {
                            this.dialogView.scrollTo(0, 0);
                        }
                    }
                    this.lastTouchY = event.getY();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void show() {
        super.show();
        if (getWindow() != null) {
            try {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // 80 is Gravity.BOTTOM and -1 is MATCH_PARENT; applied after super.show, so
                // onCreate has already run.
                params.gravity = 80;
                params.width = -1;
                params.height = -1;
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(params);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Needs initViews to have run, since adapter is created there; null or empty lists are
     * ignored.
     */
    public void appendItems(List list) {
        List tl = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
        if (tl != null && !tl.isEmpty()) {
            this.adapter.addItems(tl);
        }
    }

    /**
     * Same rules as appendItems, inserting at index in the adapter.
     */
    public void insertItems(int index, List list) {
        List tl = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
        if (tl != null && !tl.isEmpty()) {
            this.adapter.insertItems(index, tl);
        }
    }

    /**
     * Before initViews this and setRefreshing do nothing, as refreshLayout is still null.
     */
    public void setLoading(boolean loading) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setLoading(loading);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Stored even before initViews so initViews applies it; false also enables drag-to-dismiss
     * through canInterceptScroll.
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshEnable(enabled);
        }
    }

    public void setLoadEnabled(boolean enabled) {
        // A repeated value is ignored; a change also adds or removes the footer.
        if (this.loadEnabled != enabled) {
            this.loadEnabled = enabled;
            if (this.refreshLayout != null) {
                this.refreshLayout.setLoadEnable(enabled);
            }
            updateFooter();
        }
    }

    // 无法继续加载时在列表末尾显示底部项，否则移除
    private void updateFooter() {
        // Before initViews only the footer object is made; initViews calls this again once the
        // adapter exists.
        if (this.footerItem == null) {
            this.footerItem = new FooterItem();
        }
        if (this.adapter != null) {
            if (!this.loadEnabled) {
                // The indexOf check keeps the footer from being added twice.
                if (this.adapter.indexOf(this.footerItem) < 0) {
                    this.adapter.addItem(this.footerItem);
                }
            } else {
                this.adapter.removeItem(this.footerItem);
            }
        }
    }

    /**
     * Marker data that the item factory turns into the end-of-list footer.
     */
    public static class FooterItem {
    }

    public interface Listener {
        /**
         * Receives the adapter position of the tapped FeedItem, just before the dialog dismisses.
         */
        void onItemSelected(int position);

        void onLoadMore();

        void onRefresh();
    }
}
