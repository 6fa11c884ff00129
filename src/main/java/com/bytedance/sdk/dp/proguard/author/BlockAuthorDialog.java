/*
 * Shows a bottom-anchored confirmation sheet whose texts depend on the block flag. setBlock(true)
 * selects the hint and hint1 strings; otherwise hint2 and hint3 are used. Tapping the confirm text
 * runs the caller's click listener and then dismisses. The two cancel views, back and a tap
 * outside only dismiss. The flag and listener must be set before the dialog is first shown, since
 * onCreate reads them once while building the views.
 */
package com.bytedance.sdk.dp.proguard.author;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.res.R;

public class BlockAuthorDialog extends Dialog {

	private AuthorInfo userInfo;

	private TextView nameText;

	private TextView unfollowText;
	private View cancelButton1;
	private View cancelButton2;

	private View.OnClickListener clickListener;

	/**
	 * Read only in initViews(), so changing it after the views are built does not update the
	 * texts.
	 */
	private boolean isBlock;

	/**
	 * One handler shared by both cancel views.
	 */
	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public static BlockAuthorDialog create(Context context, AuthorInfo userInfo, View.OnClickListener listener) {
		context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
		listener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, View.OnClickListener.class, "com.byted.dpsdksp");
		// create() never calls setBlock. Dialogs built this way show the non-block texts unless
		// setBlock(true) is chained before showing.
		return new BlockAuthorDialog(context).setUserInfo(userInfo).setClickListener(listener);
	}

	public BlockAuthorDialog(Context context) {
		// Applies the share dialog style, resolved through mapRes by its resource name.
		super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.style.ttdp_draw_share_dialog_style, "style", "ttdp_draw_share_dialog_style"));
	}

	public BlockAuthorDialog setUserInfo(AuthorInfo userInfo) {
		this.userInfo = userInfo;
		return this;
	}

	public BlockAuthorDialog setClickListener(View.OnClickListener clickListener) {
		this.clickListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(clickListener, View.OnClickListener.class, "com.byted.dpsdksp");
		return this;
	}

	public BlockAuthorDialog setBlock(boolean block) {
		isBlock = block;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_author_block_dialog_layout, "layout", "ttdp_author_block_dialog_layout"));
		// A failure to set the window animation is swallowed, so the dialog still opens without
		// it.
		if (getWindow() != null) {
			try {
				getWindow().setWindowAnimations(ZeusTransformUtils.mapRes(R.style.ttdp_animation_share_style, "style", "ttdp_animation_share_style"));
			} catch (Throwable e) {
			}
		}
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		initViews();
	}

	private void initViews() {
		cancelButton1 = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author_follow_cancel1, "id", "ttdp_author_follow_cancel1"));
		cancelButton2 = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author_follow_cancel2, "id", "ttdp_author_follow_cancel2"));
		cancelButton1.setOnClickListener(dismissListener);
		cancelButton2.setOnClickListener(dismissListener);

		unfollowText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author_follow_no, "id", "ttdp_author_follow_no")), TextView.class, "com.byted.dpsdksp");
		// unfollowText gets hint1 when blocking and hint3 otherwise. nameText below gets hint or
		// hint2, so this dialog never shows the author's name.
		unfollowText.setText(ZeusTransformUtils.mapRes(isBlock ? R.string.ttdp_block_author_dialog_hint1 : R.string.ttdp_block_author_dialog_hint3, "string", isBlock ? "ttdp_block_author_dialog_hint1" : "ttdp_block_author_dialog_hint3"));
		nameText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_author_follow_name, "id", "ttdp_author_follow_name")), TextView.class, "com.byted.dpsdksp");
		unfollowText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before dismiss(); a null listener just closes the
				// dialog.
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				dismiss();
			}
		});

		nameText.setText(ZeusTransformUtils.mapRes(isBlock ? R.string.ttdp_block_author_dialog_hint : R.string.ttdp_block_author_dialog_hint2, "string", (isBlock ? "ttdp_block_author_dialog_hint" : "ttdp_block_author_dialog_hint2")));
	}

	@Override
	public void show() {
		super.show();
		// After showing, the window is pinned to the bottom at full width and content height, with
		// the decor padding removed. Any failure is ignored and the default layout stays.
		if (getWindow() != null) {
			try {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.gravity = Gravity.BOTTOM;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				getWindow().getDecorView().setPadding(0, 0, 0, 0);
				getWindow().setAttributes(params);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
