package com.bytedance.sdk.dp.host.core.view.tab;

/**
 * One page of a tabbed pager: the tab that names it.
 */
public class TabItem {

    private final NewsPagerSlidingTab.Tab tab;

    public TabItem(NewsPagerSlidingTab.Tab tab) {
        this.tab = tab;
    }

    public NewsPagerSlidingTab.Tab getTab() {
        return tab;
    }
}
