package com.bytedance.sdk.dp.proguard.widget;

import com.bytedance.sdk.dp.DPWidgetParam;
import com.bytedance.sdk.dp.IDPWidget;

/**
 * Makes the widget of one params type for the factory's {@code create(params)}.
 */
public interface WidgetCreator<P extends DPWidgetParam> {

    IDPWidget create(P params);
}
