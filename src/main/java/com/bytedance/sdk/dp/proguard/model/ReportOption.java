package com.bytedance.sdk.dp.proguard.model;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * One reason of the report form: its type code (sent to the server) and its label. Type
 * {@link #TYPE_OTHER} asks the user to describe the problem, {@link #TYPE_COPYRIGHT} to give the
 * link of the original work.
 */
public class ReportOption {

    public static final int TYPE_COPYRIGHT = 306;
    public static final int TYPE_OTHER = 321;

    private final int type;
    private final String text;

    public ReportOption(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * The form's reasons, read from the two parallel resource arrays (codes and labels).
     */
    public static List<ReportOption> fromResources(Resources resources, int typesArray, int textsArray) {
        int[] types = resources.getIntArray(typesArray);
        String[] texts = resources.getStringArray(textsArray);
        List<ReportOption> options = new ArrayList<>();
        for (int i = 0; i < types.length && i < texts.length; i++) {
            options.add(new ReportOption(types[i], texts[i]));
        }
        return options;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
