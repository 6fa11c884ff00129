/*
 * Collects the settings for a guide overlay through chained setters: a target view, left and top
 * offsets, a width and height, and an optional highlight built the same way from position and size
 * arrays. A caller starts with create(), sets only what it needs, and the values are read back
 * through the getters.
 */
package com.bytedance.sdk.dp.host.core.guide;

import android.view.View;

public class GuideBuilder {
    private View targetView;
    /**
     * Offsets and sizes start at 0, so any value left unset reads back as 0 rather than failing.
     */
    private int leftOffset = 0;
    private int topOffset = 0;
    private int rightOffset = 0;
    private int width = 0;
    private int height = 0;
    private GuideHighlight highlight;

    /**
     * Private, so instances come only from create().
     */
    private GuideBuilder() {

    }

    public static GuideBuilder create() {
        return new GuideBuilder();
    }


    public GuideBuilder setTargetView(View view) {
        this.targetView = view;
        return this;
    }

    public GuideBuilder setLeftOffset(int offset) {
        this.leftOffset = offset;
        return this;
    }

    public GuideBuilder setTopOffset(int offset) {
        this.topOffset = offset;
        return this;
    }

    public GuideBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public GuideBuilder setHeight(int height) {
        this.height = height;
        return this;
    }


    public GuideBuilder setHighlight(GuideHighlight highlight) {
        this.highlight = highlight;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public View getTargetView() {
        return targetView;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getRightOffset() {
        return rightOffset;
    }

    public GuideHighlight getHighlight() {
        return highlight;
    }

    /**
     * Highlight settings built with the same create-and-chain pattern; both arrays stay null until
     * they are set.
     */
    public static class GuideHighlight {
        private int[] position;
        private int[] size;

        private GuideHighlight() {

        }

        public static GuideHighlight create() {
            return new GuideHighlight();
        }

        /**
         * Keeps the caller's array itself, not a copy, so later writes to that array show through
         * getPosition().
         */
        public GuideHighlight setPosition(int[] position) {
            this.position = position;
            return this;
        }

        public GuideHighlight setSize(int[] size) {
            this.size = size;
            return this;
        }

        public int[] getPosition() {
            return position;
        }

        public int[] getSize() {
            return size;
        }
    }
}
