/*
 * Declares the view and presenter pair for a comment list. View2 adds nothing to the base view.
 * The presenter loads or appends comment pages with count, hasMore and refresh flags, looks up
 * comments by adapter position, and holds the paging, editing and mute state.
 */
package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.host.core.base.BaseContract;

import java.util.List;

interface DrawCommentContract {

    interface View2 extends BaseContract.View {

    }

    interface Presenter extends BaseContract.Presenter {

        void loadComments(int count, boolean hasMore, boolean refresh, List _data);

        void appendComments(int count, boolean hasMore, boolean refresh, List _data);

        Object getComment(int absoluteAdapterPosition);

        void setHasMore(boolean hasMore);

        int getCount();

        void setEditable(boolean editable);

        void setMuted(boolean muted);

        long getLastId();

        int getType();

        void setRefreshing(boolean refresh);

        int getPosition();
    }
}
