/*
 * Builds a RecyclerView adapter for a grid feed that shows video cards and ad cards together,
 * choosing one pair of delegates by the card style in DPWidgetGridParams. Style 2 uses the large
 * video and ad-card delegates, and any other value uses the small video and grid ad delegates. The
 * constructor creates and registers the delegates, then gives each the click listener, the
 * RecyclerView and its data or ad settings. refresh later pushes new request data and ad settings
 * to the same delegates. Only the pair for the chosen style is ever non-null.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.adapter.BaseItemAdapter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.viewholder.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

class GridAdAdapter extends BaseItemAdapter {

    /**
     * Callback the delegates call on item taps; ad actions call it with a null view and a null
     * item, passing only the position.
     */
    public interface GridItemListener {

        void onItemClick(View itemView, int position, FeedItem rawObject);
    }

    private GridVideoItem smallCard;
    private GridAdItem gridCard;
    private GridVideoLargeItem largeCard;
    private GridAdCardItem largeGridCard;

    /**
     * The card style is read from these constructor params for the adapter's whole life, including
     * inside refresh.
     */
    private final DPWidgetGridParams gridParams;

    public GridAdAdapter(Context context, GridItemListener listener, DPWidgetGridParams params, RecyclerView recyclerView, AdConfig adParams, String requestType) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        listener = (GridItemListener) ZeusTransformUtils.wrapperContextForParams(listener, GridItemListener.class, "com.byted.dpsdksp");
        this.context = ZeusTransformUtils.wrapperContext(context, "com.byted.dpsdksp");
        // gridParams must be set before getItemDelegates runs, since that method reads mCardStyle
        // to decide which delegates to create.
        this.gridParams = params;
        // Registering is what creates the card fields; the setup below depends on them and skips
        // the pair that was not created.
        registerDelegates(getItemDelegates());
        if (params.mCardStyle == 2) {
            if (largeCard != null) {
                largeCard.setClickListener(listener);
                largeCard.setRecyclerView(recyclerView);
                largeCard.setData(params, requestType);
            }
            if (largeGridCard != null) {
                largeGridCard.setAdParams(adParams);
                largeGridCard.setRecyclerView(recyclerView);
                largeGridCard.setClickListener(listener);
            }
        } else {
            if (smallCard != null) {
                smallCard.setClickListener(listener);
                smallCard.setRecyclerView(recyclerView);
                smallCard.setData(params, requestType);
            }
            if (gridCard != null) {
                gridCard.setAdParams(adParams);
                gridCard.setRecyclerView(recyclerView);
                gridCard.setClickListener(listener);
            }
        }
    }

    /**
     * An empty or null requestType leaves every delegate unchanged, and a null adParams keeps the
     * ad settings given earlier. The style branch uses the stored gridParams, not the params
     * passed in.
     */
    public void refresh(DPWidgetGridParams params, String requestType, AdConfig adParams) {
        if (TextUtils.isEmpty(requestType)) {
            return;
        }
        if (gridParams.mCardStyle == 2) {
            if (largeCard != null) {
                largeCard.setData(params, requestType);
            }
            if (largeGridCard != null && adParams != null) {
                largeGridCard.setAdParams(adParams);
            }
        } else {
            if (smallCard != null) {
                smallCard.setData(params, requestType);
            }
            if (gridCard != null && adParams != null) {
                gridCard.setAdParams(adParams);
            }
        }
    }

    @Override
    public List<ItemViewDelegate> getItemDelegates() {
        List<ItemViewDelegate> delegates = new ArrayList<>();
        // Each call makes new delegate instances and overwrites the fields, so the fields point at
        // the most recently created set.
        if (gridParams.mCardStyle == 2) {
            largeCard = new GridVideoLargeItem();
            largeGridCard = new GridAdCardItem();

            delegates.add(largeCard);
            delegates.add(largeGridCard);
        } else {
            smallCard = new GridVideoItem();
            gridCard = new GridAdItem();

            delegates.add(smallCard);
            delegates.add(gridCard);
        }

        return delegates;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

}
