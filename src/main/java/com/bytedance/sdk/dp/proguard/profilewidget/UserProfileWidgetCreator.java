package com.bytedance.sdk.dp.proguard.profilewidget;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.host.core.base.BaseViewModelFragment;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.proguard.feed.FavoriteVideoFragment;
import com.bytedance.sdk.dp.proguard.feed.UserFollowFragment;
import com.bytedance.sdk.dp.proguard.userprofile.UserHomeFragment;
import com.bytedance.sdk.dp.proguard.widget.WidgetCreator;
import com.bytedance.sdk.dp.utils.LG;

/**
 * Makes the user profile widget for {@code create(DPWidgetUserProfileParam)}: the user's home page
 * (counts on two tabs, liked videos and followed authors) when no page type is given, else the
 * liked-video grid or the follow list alone, sized by the params.
 */
public class UserProfileWidgetCreator implements WidgetCreator<DPWidgetUserProfileParam> {

    @Override
    public IDPWidget create(DPWidgetUserProfileParam params) {
        BaseViewModelFragment<DPHomePageViewModel, DPWidgetUserProfileParam> page;
        if (params.mPageType == DPWidgetUserProfileParam.PageType.USER_FAVORITE_VIDEO_PAGE) {
            page = new FavoriteVideoFragment();
        } else if (params.mPageType == DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE) {
            page = new UserFollowFragment();
        } else {
            page = new UserHomeFragment();
        }
        LG.d("UserProfileWidgetCreator", "user profile page: " + page.getClass().getSimpleName());
        page.initialize();
        page.initParams(params, null);
        return new PageWidget(page);
    }

    /**
     * A widget showing one page: its fragments, refresh and release.
     */
    static final class PageWidget extends BaseWidget {

        private final BaseViewModelFragment<?, ?> page;

        PageWidget(BaseViewModelFragment<?, ?> page) {
            this.page = page;
        }

        @Override
        public android.support.v4.app.Fragment getFragment() {
            return page.getFragment();
        }

        @Override
        public android.app.Fragment getFragment2() {
            return page.getFragment2();
        }

        @Override
        public void refresh() {
            page.refresh();
        }

        @Override
        public void destroy() {
            page.destroy();
        }
    }
}
