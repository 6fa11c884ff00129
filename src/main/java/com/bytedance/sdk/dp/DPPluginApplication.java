/*
 * Sets up the plugin's application object. Before handing its base context to the parent class, it
 * wraps that context with the plugin identifier "com.byted.dpsdksp". It then registers eight
 * activity stubs, each paired with one real activity class under the same identifier. The
 * registrations run only after super.attachBaseContext, so the parent already holds the wrapped
 * context. No other state is kept.
 */
package com.bytedance.sdk.dp;

import android.content.Context;

import com.bytedance.pangle.ZeusApplication;
import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPPluginApplication extends ZeusApplication {
    @Override
    public void attachBaseContext(Context base) {
        // The parent receives this wrapped context below, not the raw one.
        base = (Context) ZeusTransformUtils.wrapperContextForParams(base, Context.class, "com.byted.dpsdksp");
        super.attachBaseContext(base);
        // Each call pairs a stub class name, built from the package prefix plus a suffix, with a
        // one-element array naming the activity behind it. Seven of these stubs are SingleTop and
        // the last is Standard.
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity1", new String[]{"com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity2", new String[]{"com.bytedance.sdk.dp.host.act.DPAuthor2Activity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity3", new String[]{"com.bytedance.sdk.dp.host.act.DPBrowserActivity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity4", new String[]{"com.bytedance.sdk.dp.host.act.DPDrawPlayActivity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity5", new String[]{"com.bytedance.sdk.dp.host.act.DPReportActivity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity6", new String[]{"com.bytedance.sdk.dp.host.act.DPHomePageActivity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_SingleTop_Portrait_AppCompatActivity7", new String[]{"com.bytedance.sdk.dp.host.act.DPSearchActivity"}, "com.byted.dpsdksp");
        ZeusTransformUtils.registerZeusActivityStub("com.bytedance.sdk.dp" + ".stub.activity.Stub_Standard_Portrait_AppCompatActivity_T", new String[]{"com.bytedance.sdk.dp.host.act.DPNewsDetailActivity"}, "com.byted.dpsdksp");
    }
}
