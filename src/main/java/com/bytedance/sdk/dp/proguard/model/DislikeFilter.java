package com.bytedance.sdk.dp.proguard.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The reasons a user picked when disliking an item, sent as the dislike's filter words.
 */
public class DislikeFilter {

    private final List<String> words = new ArrayList<>();

    public DislikeFilter(List<String> words) {
        if (words != null) {
            this.words.addAll(words);
        }
    }

    /**
     * The picked reasons as a JSON array of strings.
     */
    public String getFilterWords() {
        return new JSONArray(words).toString();
    }
}
