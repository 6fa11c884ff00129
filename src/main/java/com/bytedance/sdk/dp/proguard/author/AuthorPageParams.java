/*
 * Holds the widget parameters an author page was opened with. It answers ad, listener, scene and
 * display questions from whichever parameter object is set. Each getter checks draw params first,
 * then grid params, then profile params where it uses them. It returns null or false when none
 * applies.
 */
package com.bytedance.sdk.dp.proguard.author;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;

public class AuthorPageParams {

	/**
	 * Ends up as 1 for every instance, because the constructor body runs after this initializer.
	 */
	public int pageType = 0;

	public DPWidgetDrawParams drawParams;
	public DPWidgetGridParams gridParams;
	public DPWidgetUserProfileParam profileParams;

	public String source;


	/**
	 * Instances come only from create(); source defaults to "others".
	 */
	private AuthorPageParams() {
		pageType = 1;
		source = "others";
	}

	public static AuthorPageParams create() {
		return new AuthorPageParams();
	}

	public AuthorPageParams setProfileParams(DPWidgetUserProfileParam profileParams) {
		this.profileParams = profileParams;
		return this;
	}

	public AuthorPageParams setDrawParams(DPWidgetDrawParams drawParams) {
		this.drawParams = drawParams;
		return this;
	}

	public AuthorPageParams setPageType(int pageType) {
		this.pageType = pageType;
		return this;
	}

	public AuthorPageParams setSource(String source) {
		this.source = source;
		return this;
	}

	/**
	 * Draw params win when both are set: with draw and grid params present, the draw ad code id is
	 * returned and the grid one is ignored.
	 */
	public String getAdCodeId() {
		if (drawParams != null) {
			return drawParams.mAdCodeId;
		} else if (gridParams != null) {
			return gridParams.mDrawAdCodeId;
		}
		return null;
	}

	public String getNativeAdCodeId() {
		if (drawParams != null) {
			return drawParams.mNativeAdCodeId;
		} else if (gridParams != null) {
			return gridParams.mDrawNativeAdCodeId;
		}
		return null;
	}

	/**
	 * Profile params supply only the draw listener, the scene and the luck-view flag; the ad
	 * getters ignore them.
	 */
	public IDPDrawListener getDrawListener() {
		if (drawParams != null) {
			return drawParams.mListener;
		} else if (gridParams != null) {
			return gridParams.mListener;
		} else if (profileParams != null) {
			return profileParams.mIDPDrawListener;
		}
		return null;
	}

	/**
	 * Only draw params can hide the follow control; grid or profile params always yield false.
	 */
	public boolean isHideFollow() {
		if (drawParams != null) {
			return drawParams.mIsHideFollow;
		}
		return false;
	}

	public IDPAdListener getAdListener() {
		if (drawParams != null) {
			return drawParams.mAdListener;
		} else if (gridParams != null) {
			return gridParams.mAdListener;
		}
		return null;
	}

	public String getScene() {
		if (drawParams != null) {
			return drawParams.mScene;
		} else if (gridParams != null) {
			return gridParams.mScene;
		} else if (profileParams != null) {
			return profileParams.mScene;
		}
		return null;
	}

	public boolean isDisableLuckView() {
		if (drawParams != null) {
			return drawParams.mDisableLuckView;
		} else if (gridParams != null) {
			return gridParams.mDisableLuckView;
		} else if (profileParams != null) {
			return profileParams.mDisableLuckView;
		}
		return false;
	}
}
