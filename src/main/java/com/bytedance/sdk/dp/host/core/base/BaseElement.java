package com.bytedance.sdk.dp.host.core.base;

import android.view.View;

import com.bytedance.sdk.dp.IDPElement;
import com.bytedance.sdk.dp.IDPNativeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the content pieces the widget factory hands to the host (cards, banners, text chains,
 * bubbles, pushes). It answers for content that is not there: no view, no text, no counts, no
 * native data; the actions do nothing. Subclasses override what their content has.
 */
public class BaseElement implements IDPElement {

    @Override
    public View getView() {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getUserName() {
        return "";
    }

    @Override
    public int getCommentCount() {
        return 0;
    }

    @Override
    public long getPublishTime() {
        return 0;
    }

    @Override
    public List<IDPNativeData> getApiDatas() {
        return new ArrayList<>();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void reportShow() {
    }

    @Override
    public void showInnerPush() {
    }

    @Override
    public void destroy() {
    }
}
