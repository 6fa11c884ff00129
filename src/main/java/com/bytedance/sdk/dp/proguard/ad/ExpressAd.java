/*
 * Wraps an express template ad object so it can be shown as an interaction ad and later dismissed.
 * The constructor passes the object and its load timestamp through ZeusTransformUtils to the base
 * class, which holds it as expressObject. showInteraction and dismissDialog both do nothing when
 * that object is null.
 */
package com.bytedance.sdk.dp.proguard.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.Reflector;

import java.lang.reflect.Field;

/**
 * Des: 插屏模板广告
 */
public class ExpressAd extends BaseExpressAd {

    public ExpressAd(TTNtExpressObject ad, long timestamp) {
        super((TTNtExpressObject) ZeusTransformUtils.wrapperContextForParams(ad, TTNtExpressObject.class, "com.byted.dpsdksp"), timestamp);
    }

    @Override
    public void showInteraction(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // Showing needs an Activity, so any other Context is silently ignored.
        if (ZeusTransformUtils.instanceOf(wrappedContext, Activity.class) && expressObject != null) {
            expressObject.showInteractionExpressAd((Activity) ZeusTransformUtils.preCheckCast(wrappedContext, Activity.class, "com.byted.dpsdksp"));
        }
    }

    @Override
    public void dismissDialog() {
        if (expressObject != null) {
            try {
                // getDeclaredFields covers only the ad object's own class, so a Dialog field
                // declared in a superclass is not found.
                Field[] fields = ((Object) expressObject).getClass().getDeclaredFields();
                if (fields != null) {
                    // Dismiss the first Dialog-typed field found on the ad object
                    for (Field field : fields) {
                        String s = field.getGenericType().toString();
                        // Matching is a substring test on the field's type name, not an
                        // assignability check.
                        if (s.contains("android.app.Dialog")) {
                            Object object = Reflector.with(expressObject).field(field.getName()).get(expressObject);
                            Dialog dialog = (Dialog) ZeusTransformUtils.preCheckCast(object, Dialog.class, "com.byted.dpsdksp");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The loop stops at the first match even when that field holds null.
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }

}
