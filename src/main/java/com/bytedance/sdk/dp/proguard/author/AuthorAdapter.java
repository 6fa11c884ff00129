/*
 * Builds a multi-type list adapter whose factory wraps every data object in an
 * AuthorBlockViewHolder, and seeds it with a single placeholder object so the list starts with one
 * item.
 */
package com.bytedance.sdk.dp.proguard.author;

import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;

public class AuthorAdapter extends MultiTypeAdapter {

	public AuthorAdapter() {
		super(new ItemFactory() {
			@Override
			public BaseItem<?> create(Object item) {
				return new AuthorBlockViewHolder(item);
			}
		});
		addItem(new Object());
	}
}
