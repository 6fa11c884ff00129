/*
 * Base for the plugin's full-screen pages. onCreate calls the subclass's setupWindow, then takes
 * its content from getContentLayout, which is either a ready View or a layout id that is inflated
 * through ZeusTransformUtils. It stacks that content under an empty overlay FrameLayout, which
 * addOtherView fills. Subclasses then put fragments into containers with replaceFragment and
 * release web views with destroyWebViews.
 */
package com.bytedance.sdk.dp.host.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.pangle.activity.GeneratePluginAppCompatActivity;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.web.WebViewRecycler;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;

public abstract class BaseActivity extends GeneratePluginAppCompatActivity {

    protected View contentView;
    protected FrameLayout extraLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated page restores no fragments: their pages live in memory only, so each
        // subclass builds its page again from the params it was handed.
        super.onCreate(null);
        // Both abstract hooks run inside this call, before a subclass's onCreate continues past
        // super.onCreate, so they must not read fields that the subclass sets afterwards.
        setupWindow(getWindow());
        Object layout = getContentLayout();
        // Any layout object that is not a View is cast to Integer as a layout id; any other type
        // fails that cast.
        if (ZeusTransformUtils.instanceOf(layout, View.class)) {
            contentView =  (View)ZeusTransformUtils.preCheckCast(layout, View.class, "com.byted.dpsdksp");
        } else {
            contentView = ZeusTransformUtils.inflate(LayoutInflater.from(this), ((Integer) ZeusTransformUtils.preCheckCast(layout, Integer.class, "com.byted.dpsdksp")).intValue(), null, false, "com.byted.dpsdksp");
        }
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        extraLayout = new FrameLayout(this);
        // The overlay is added second, so it draws above the content; -1 is MATCH_PARENT, so both
        // layers fill the root.
        rootLayout.addView(extraLayout, new FrameLayout.LayoutParams(-1, -1));
        setContentView(rootLayout);
    }

    public void addOtherView(View view) {
        // extraLayout stays null until onCreate has run, so views added before that are dropped.
        if (view != null && extraLayout != null) {
            extraLayout.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastHelper.dismissToast(this);
    }

    /**
     * A null array or null entries are skipped. Each web view is cleared and then destroyed, and a
     * Throwable from one view is swallowed so the remaining views are still released.
     */
    public void destroyWebViews(WebView... webViews) {
        if (webViews != null) {
            for (WebView web : webViews) {
                if (web != null) {
                    try {
                        WebViewRecycler.clear(this, web);
                        WebViewRecycler.destroy(web);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        // commitAllowingStateLoss lets the replace go through even after state was saved; a
        // recreated page restores nothing anyway.
        getSupportFragmentManager().beginTransaction().replace(containerId,
                fragment).commitAllowingStateLoss();
    }

    public abstract void setupWindow(Window window);

    // Either a View or a layout resource id.
    public abstract Object getContentLayout();

    /**
     * This is the same package string that every ZeusTransformUtils call here passes.
     */
    public String getPluginPkgName() {
        return "com.byted.dpsdksp";
    }
}
