package com.bytedance.sdk.dp.host.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DPNewsStatusView;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.host.core.bunewsdetail.NewsDetailTextFragment;
import com.bytedance.sdk.dp.host.core.bunewsdetail.NewsDetailVideoFragment;
import com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.host.core.view.digg.DiggInitializer;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.detail.NewsDetailApi;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.share.ShareDialog;
import com.bytedance.sdk.dp.proguard.share.ShareDialogFactory;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The news detail page. {@link #start(DetailParams)} opens it for an item (the params are handed
 * over in memory under a key in the intent, with the group id in the intent as well). A page
 * opened from a bare group id fetches its item first (loading, then the error state with retry on
 * failure) and, given no category, takes the item's. A video item's page is the video page, any other item's the text page. Back goes to the page first (it may close a layer of
 * its own); a fling to the right from the left edge closes the page while the page allows it; the
 * "more" action offers privacy settings and copying the item's link.
 */
public class DPNewsDetailActivity extends BaseActivity {

    public static final String EXTRA_KEY = "news_detail_key";
    public static final String EXTRA_GROUP_ID = "news_detail_group_id";

    private static final String TAG = "DPNewsDetailActivity";
    private static final Map<Integer, DetailParams> PENDING = new HashMap<>();
    private static final AtomicInteger KEYS = new AtomicInteger();

    /**
     * What a detail page asks of the activity it is shown in.
     */
    public interface DetailCallback {

        /** Whether the edge fling may close the page (off while a layer of the page is open). */
        void setSlideEnabled(boolean enabled);

        /** The page's "more" button was tapped. */
        void onMoreClick();
    }

    private DetailParams params;
    private BaseFragment page;
    private DPNewsStatusView statusView;
    private boolean slideEnabled = true;
    private GestureDetector slideDetector;

    /**
     * Opens the page for the params' item, from the SDK's context in a new task; null params open
     * nothing.
     */
    public static void start(DetailParams params) {
        if (params == null) {
            LG.e(TAG, "no detail params");
            return;
        }
        int key = KEYS.incrementAndGet();
        synchronized (PENDING) {
            PENDING.put(key, params);
        }
        Context context = InnerManager.getContext();
        Intent intent = new Intent(context, DPNewsDetailActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_GROUP_ID, params.mGroupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (PENDING) {
            params = PENDING.remove(getIntent().getIntExtra(EXTRA_KEY, -1));
        }
        if (params == null) {
            LG.e(TAG, "detail params lost, closing");
            finish();
            return;
        }
        DiggInitializer.initDiggRes();
        statusView = findViewById(R.id.ttdp_news_detail_status);
        statusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadItem();
            }
        });
        final int edge = ScreenUtils.dp2px(24);
        slideDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (slideEnabled && e1 != null && e1.getX() <= edge && velocityX > 1000
                        && e2.getX() - e1.getX() > 2 * Math.abs(e2.getY() - e1.getY())) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        if (params.mNewsItem != null) {
            showPage();
        } else {
            loadItem();
        }
    }

    private void loadItem() {
        statusView.showLoading();
        NewsDetailApi.getInstance().requestDetail(params.mGroupId, params.mCategory, new Callback<FeedItem>() {
            @Override
            public void onSuccess(FeedItem item) {
                if (isFinishing() || item == null) {
                    return;
                }
                params.setFeed(item);
                if (TextUtils.isEmpty(params.mCategory)) {
                    params.setCategory(item.getCategory());
                }
                showPage();
            }

            @Override
            public void onError(int code, String errorMsg, FeedItem item) {
                LG.e(TAG, "item " + params.mGroupId + " not loaded: " + code + " " + errorMsg);
                if (!isFinishing()) {
                    statusView.showError();
                }
            }
        });
    }

    private void showPage() {
        statusView.hideStatus();
        params.mNewsItem.setInDetail(true);
        if (params.mNewsItem.isVideo()) {
            page = new NewsDetailVideoFragment(params, callback);
        } else {
            page = new NewsDetailTextFragment(params, callback);
        }
        replaceFragment(R.id.ttdp_news_detail_frame, page.getFragment());
    }

    @Override
    public void setupWindow(Window window) {
        StatusBarUtils.setDarkStatusBarText(this);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }

    @Override
    public Object getContentLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_act_news_detail, "layout", "ttdp_act_news_detail");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (slideDetector != null && slideDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (page == null || page.canBackPress()) {
            super.onBackPressed();
        }
    }

    /** What the shown page asks of this activity. */
    private final DetailCallback callback = new DetailCallback() {
        @Override
        public void setSlideEnabled(boolean enabled) {
            slideEnabled = enabled;
        }

        @Override
        public void onMoreClick() {
            showMore();
        }
    };

    private void showMore() {
        final FeedItem item = params == null ? null : params.mNewsItem;
        ShareDialog dialog = ShareDialogFactory.create(this);
        dialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
            @Override
            public void onItemClick(String type) {
                if ("privacy_setting".equals(type)) {
                    DPPrivacySettingActivity.start(params.mCategory, params.getScene());
                } else if ("copy_link".equals(type) && item != null && !TextUtils.isEmpty(item.getShareUrl())) {
                    ClipboardUtils.copy(DPNewsDetailActivity.this, item.getShareUrl());
                    ToastHelper.show(DPNewsDetailActivity.this, getString(R.string.ttdp_str_copy_success));
                }
            }
        });
        dialog.setCopyLinkVisible(item != null && !TextUtils.isEmpty(item.getShareUrl()));
        dialog.setDislikeVisible(false);
        dialog.setReportVisible(false);
        dialog.setBlockVisible(false);
        dialog.show();
    }
}
