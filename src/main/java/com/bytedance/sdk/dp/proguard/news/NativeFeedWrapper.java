/*
 * Presents a BaseNativeData as DPBanner banner data by reading its mFeed field through reflection,
 * loading the BaseNativeData class with the plugin's class loader.
 */
package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.pangle.Zeus;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.host.core.view.DPBanner;
import com.bytedance.sdk.dp.plugin.DPSdkPluginHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.Reflector;

public class NativeFeedWrapper implements DPBanner.BannerData<FeedItem> {

    public BaseNativeData nativeData;

    public NativeFeedWrapper(BaseNativeData nativeData) {
        this.nativeData = nativeData;
    }

    @Override
    public FeedItem getFeed() {
        // Looks up the class and field again on every call; if the reflective read fails, it
        // prints the stack trace and returns null.
        try {
            return (FeedItem) Reflector.on("com.bytedance.sdk.dp.host.core.bunative.BaseNativeData", true, Zeus.getPlugin(DPSdkPluginHelper.getPackageName()).mClassLoader)
            .field("mFeed")
            .get(nativeData);
        } catch (Reflector.DPReflectedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
