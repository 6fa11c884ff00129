/*
 * Receives engine status reports for one queued PreloaderVideoModelItem and turns them into
 * PreloadCallback calls. A report with key 4 and a fetched model updates the item's resolution.
 * Keys 3 and 5, logged as failed and canceled, both call onPreloadFailed. Key 2 calls
 * onPreloadSuccess with details taken from preloadDataInfo. Other keys are only logged.
 */
package com.bytedance.sdk.dp.host.vod;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;
import com.ss.ttvideoengine.IPreLoaderItemCallBackListener;
import com.ss.ttvideoengine.PreLoaderItemCallBackInfo;
import com.ss.ttvideoengine.PreloaderVideoModelItem;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.model.VideoModel;

final class PreloadItemListener implements IPreLoaderItemCallBackListener {
    /**
     * item is kept so preloadItemInfo can overwrite its mResolution; data is handed back unchanged
     * in every callback.
     */
    final PreloaderVideoModelItem item;
    final DPVodManager.PreloadCallback callback;
    final FeedItem data;

    PreloadItemListener(PreloaderVideoModelItem item, DPVodManager.PreloadCallback callback, FeedItem data) {
        // The callback can be null, so each branch of preloadItemInfo checks it before calling.
        callback = (DPVodManager.PreloadCallback) ZeusTransformUtils.wrapperContextForParams(callback, DPVodManager.PreloadCallback.class, "com.byted.dpsdksp");

        this.item = item;
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void preloadItemInfo(PreLoaderItemCallBackInfo info) {
        if (info == null) {
            return;
        }
        // fetchVideoModel can be null. Outside case 4 it is only logged as VMNULL; in case 4 a
        // null model returns without any change.
        VideoModel model = info.fetchVideoModel;
        int action = info.getKey();
        LG.d("DPVodManager", "preload status: " + action + "， " + (model == null ? "VMNULL" : model.getJsonInfo()));
        switch (action) {
            case 4:
                if (model == null) {
                    return;
                }

                // findDefaultResolution receives SuperHigh as the preferred value, and its pick
                // replaces the item's resolution.
                Resolution candidateResolution = TTVideoEngine.findDefaultResolution(info.fetchVideoModel, Resolution.SuperHigh);
                item.mResolution = candidateResolution;
                break;
            case 3:
                LG.d("DPVodManager", "preload failed");
                if (callback != null) {
                    callback.onPreloadFailed(data);
                }
                break;
            // A cancel is reported to the callback the same way as a failure.
            case 5:
                LG.d("DPVodManager", "preload canceled");
                if (callback != null) {
                    callback.onPreloadFailed(data);
                }
                break;

            case 2:
                LG.d("DPVodManager", "preload success");
                String key = null;
                String name = null;
                String path = null;
                // Without preloadDataInfo the key, video id and path stay null, yet
                // onPreloadSuccess is still called.
                if (info.preloadDataInfo != null) {
                    key = info.preloadDataInfo.mKey;
                    name = info.preloadDataInfo.mVideoId;
                    path = info.preloadDataInfo.mLocalFilePath;
                    String log = "preload success2: " +
                            name + ", " +
                            key + ", " +
                            path + ", " +
                            info.preloadDataInfo.mMediaSize + ", " +
                            info.preloadDataInfo.mCacheSizeFromZero + ", ";
                    LG.d("DPVodManager", log);
                }
                if (callback != null) {
                    callback.onPreloadSuccess(data, key, name, path);
                }
                break;
        }
    }

}
