package com.bytedance.sdk.dp.proguard.image;

import android.graphics.Bitmap;

/**
 * 图片转换接口
 * 定义图片后处理转换的标准接口,支持自定义图片变换。
 */
public interface Transformation {
    /**
     * 转换位图
     * 对传入的位图进行处理,返回处理后的位图。
     *
     * @param source 原始位图
     * @return 转换后的位图
     */
    Bitmap transform(Bitmap source);

    /**
     * 获取转换标识
     *
     * @return 转换标识字符串
     */
    String key();
}
