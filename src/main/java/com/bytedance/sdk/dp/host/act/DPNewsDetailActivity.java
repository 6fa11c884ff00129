package com.bytedance.sdk.dp.host.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The news detail page. {@link #start(DetailParams)} opens it for an item; the page shows the
 * item's title (the full article and video pages come later). The builder is handed over in
 * memory under a key in the intent, with the group id in the intent as well.
 */
public class DPNewsDetailActivity extends Activity {

    public static final String EXTRA_KEY = "news_detail_key";
    public static final String EXTRA_GROUP_ID = "news_detail_group_id";

    private static final Map<Integer, DetailParams> PENDING = new HashMap<>();
    private static final AtomicInteger KEYS = new AtomicInteger();

    private DetailParams builder;

    /**
     * Opens the page for the builder's item, from the SDK's context in a new task; a null builder
     * opens nothing.
     */
    public static void start(DetailParams builder) {
        if (builder == null) {
            LG.e("DPNewsDetailActivity", "no detail params");
            return;
        }
        int key = KEYS.incrementAndGet();
        synchronized (PENDING) {
            PENDING.put(key, builder);
        }
        Context context = InnerManager.getContext();
        Intent intent = new Intent(context, DPNewsDetailActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_GROUP_ID, builder.mGroupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (PENDING) {
            builder = PENDING.remove(getIntent().getIntExtra(EXTRA_KEY, -1));
        }
        if (builder == null) {
            LG.e("DPNewsDetailActivity", "detail params lost, closing");
            finish();
            return;
        }
        TextView title = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(0xFF222222);
        title.setText(builder.getTitle());
        setContentView(title);
    }

    /** What the page was opened with; null once the page closed for lack of it. */
    public DetailParams getDetailParams() {
        return builder;
    }
}
