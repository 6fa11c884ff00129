package com.bytedance.sdk.dp.proguard.layout;

import android.content.Context;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.vod.VodController;

/**
 * controller 构造工厂
 */
public class VodControllerFactory {

    /**
     * 构建 controller 实例
     *
     * @param context context
     * @return controller 实例
     */
    public static VodController create(Context context) {
        // The caller's context is wrapped first, so VodControllerImpl always receives the wrapped
        // context.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        return new VodControllerImpl(context);
    }
}
