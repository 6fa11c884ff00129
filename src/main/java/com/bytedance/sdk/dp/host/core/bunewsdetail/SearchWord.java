package com.bytedance.sdk.dp.host.core.bunewsdetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A search word shown under a news article: its key (what the search is made with) and its text.
 */
public class SearchWord {

    public String key;
    public String text;

    /**
     * Reads the list of {@code {key, text}} objects; entries without text are skipped.
     */
    public static List<SearchWord> parseList(JSONArray array) {
        List<SearchWord> words = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            String text = json == null ? null : json.optString("text", null);
            if (text != null && !text.isEmpty()) {
                SearchWord word = new SearchWord();
                word.key = json.optString("key", text);
                word.text = text;
                words.add(word);
            }
        }
        return words;
    }
}
