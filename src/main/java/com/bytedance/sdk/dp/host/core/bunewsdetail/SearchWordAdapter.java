package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;

import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * The grid of search words under a news article: one cell with the word's text per
 * {@link SearchWord}; other objects are left out.
 */
public class SearchWordAdapter extends MultiTypeAdapter {

    public SearchWordAdapter(Context context) {
        super(new ItemFactory() {
            @Override
            public BaseItem create(Object data) {
                return data instanceof SearchWord ? new WordItem((SearchWord) data) : null;
            }
        });
    }

    private static class WordItem extends BaseItem<SearchWord> {

        WordItem(SearchWord word) {
            super(word);
        }

        @Override
        public void onBind(ItemViewFinder h) {
            h.setText(R.id.ttdp_search_word_text, data.text);
        }

        @Override
        public int getItemType() {
            return R.layout.ttdp_item_search_word;
        }
    }
}
