/*
 * Multi-type adapter that takes its item factory from the caller and passes it through
 * ZeusTransformUtils.wrapperContextForParams before handing it to the superclass.
 */
package com.bytedance.sdk.dp.proguard.author;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;

class AuthorContextAdapter extends MultiTypeAdapter {

    public AuthorContextAdapter(ItemFactory factory) {
        super((ItemFactory) ZeusTransformUtils.wrapperContextForParams(factory, ItemFactory.class, "com.byted.dpsdksp"));
    }
}
