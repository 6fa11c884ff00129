package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.vod.layer.ErrorLayer;

/**
 * The video page's error layer: a play error alone shows nothing (the page first fetches the
 * video again); once that fetch failed too, the error view with its retry shows.
 */
class NewsDetailErrorLayer extends ErrorLayer {
    final NewsDetailVideoFragment fragment;

    NewsDetailErrorLayer(NewsDetailVideoFragment newsDetailVideoFragment, Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        this.fragment = newsDetailVideoFragment;
    }

    /**
     * Only when the detail request failed is the retry control replaced by the error view. Other
     * playback errors change nothing here.
     */
    @Override
    public void onError(int what, String msg, Throwable error) {
        if (fragment.detailRequestFailed) {
            setRetryLayoutVisible(false);
            setErrorViewShow(true);
        }
    }
}
