/*
 * A bottom-anchored, undimmed input sheet for writing a comment of at most 500 characters and
 * handing it to an OnSubmitListener. create wraps the context and listener, then sets the listener
 * and the hint. The hint reaches the field only when onCreate builds the views, so it must be set
 * before the first show. show clears the field and raises the soft keyboard after a 50 ms delay on
 * the main looper. The text watcher cuts overlong input and toggles the submit button, and a valid
 * tap submits and then dismisses, which also hides the keyboard.
 */
package com.bytedance.sdk.dp.proguard.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.res.R;

import java.lang.ref.WeakReference;

public class CommentInputDialog extends Dialog {

    /**
     * Bound to the main looper, so the delayed keyboard request posted by show always runs on the
     * UI thread.
     */
    private Handler handler = new DialogHandler(this, Looper.getMainLooper());

    private View rootContainer;
    private EditText inputEditText;
    private ImageView submitView;
    private FrameLayout submitContainer;

    private String hint;

    private OnSubmitListener submitListener;

    public CommentInputDialog(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                ZeusTransformUtils.mapRes(R.style.Dialog_NoTitle, "style", "Dialog_NoTitle"));
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = (OnSubmitListener) ZeusTransformUtils.wrapperContextForParams(submitListener,
                OnSubmitListener.class, "com.byted.dpsdksp");
    }

    /**
     * Both arguments are wrapped before the dialog is built. The hint is only stored here and
     * reaches the EditText when onCreate runs on the first show.
     */
    public static CommentInputDialog create(Context context, OnSubmitListener listener, String hint) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        OnSubmitListener wrappedListener = (OnSubmitListener) ZeusTransformUtils.wrapperContextForParams(listener,
                OnSubmitListener.class, "com.byted.dpsdksp");
        CommentInputDialog dialog = new CommentInputDialog(wrappedContext);
        dialog.setSubmitListener(wrappedListener);
        dialog.setHint(hint);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Runs after initViews, so the content view already exists. The window spans the full
        // width, takes only its content height, sits at the bottom and leaves the screen behind
        // undimmed.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        bindListeners();
    }

    private void bindListeners() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is checked, and blank input or input longer than 500 characters
                // shows a toast and keeps the dialog open. For example, "   " trims to empty and
                // is rejected, while "ok " becomes "ok" and is submitted.
                String content = inputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content) || content.length() > 500) {
                    ToastHelper.show(ZeusTransformUtils.getContext(CommentInputDialog.this, "com.byted.dpsdksp"),
                            "表达你的态度再评论吧");
                    return;
                }
                // A listener must have been set through setSubmitListener or create before a valid
                // submit. Dismissing afterwards also hides the keyboard through the dismiss
                // override.
                submitListener.onSubmit(content);
                dismiss();
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the wrapping call runs here, and its result is discarded, so nothing reacts
                // before or during an edit.
                ZeusTransformUtils.wrapperContextForParams(s, CharSequence.class, "com.byted.dpsdksp");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ZeusTransformUtils.wrapperContextForParams(s, CharSequence.class, "com.byted.dpsdksp");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = ((Editable) ZeusTransformUtils.wrapperContextForParams(s, Editable.class,
                        "com.byted.dpsdksp")).toString();
                // Cut the input down to the 500 character limit
                if (content.length() > 500) {
                    // setText re-enters afterTextChanged with exactly 500 characters, which passes
                    // the check, so the cut and the toast happen once per overlong edit. Pasting
                    // to reach 520 characters keeps the first 500.
                    content = content.substring(0, 500);
                    inputEditText.setText(content);
                    ToastHelper.show(ZeusTransformUtils.getContext(CommentInputDialog.this, "com.byted.dpsdksp"),
                            "最多可输入500字");
                }
                // The submit container shows only while the field holds text. Whitespace-only text
                // still shows the button and is then rejected on tap.
                if (!TextUtils.isEmpty(content)) {
                    submitContainer.setVisibility(View.VISIBLE);
                } else {
                    submitContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_comment_input_view, "layout",
                "ttdp_comment_input_view"));
        inputEditText = (EditText) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.et_input,
                "id", "et_input")), EditText.class, "com.byted.dpsdksp");
        submitView = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.iv_submit,
                "id", "iv_submit")), ImageView.class, "com.byted.dpsdksp");
        submitContainer = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.fl_submit_container,
                "id", "fl_submit_container")), FrameLayout.class, "com.byted.dpsdksp");
        // Stays hidden until the text watcher sees input, matching the empty field that show
        // leaves behind.
        submitContainer.setVisibility(View.GONE);

        // hint is read here during onCreate, so a later setHint does not change a dialog that has
        // already been shown once.
        inputEditText.setHint(hint);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);

        // rootContainer is the view whose window token dismiss uses to hide the keyboard.
        rootContainer = findViewById(ZeusTransformUtils.mapRes(R.id.ll_container, "id", "ll_container"));
    }

    /**
     * The view takes focus before the input method is asked to show. Without an InputMethodManager
     * the call does nothing.
     */
    public static void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getContext(view,
                "com.byted.dpsdksp").getSystemService(Context.INPUT_METHOD_SERVICE), InputMethodManager.class, "com.byted.dpsdksp");
        if (manager != null) {
            view.requestFocus();
            manager.showSoftInput(view, 0);
        }
    }


    /**
     * Relies on the given view's window token, so the view must be attached for the hide request
     * to reach its window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getContext(view,
                "com.byted.dpsdksp").getSystemService(Context.INPUT_METHOD_SERVICE), InputMethodManager.class, "com.byted.dpsdksp");
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void show() {
        super.show();
        // After the 50 ms delay the field is cleared and the keyboard requested, so each reopening
        // starts empty. Through the text watcher, clearing also hides the submit button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.setText("");
                showKeyboard(inputEditText);
            }
        }, 50);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while rootContainer is still attached to
        // the dialog window.
        hideKeyboard(rootContainer);
        super.dismiss();
    }

    /**
     * Keeps only a weak reference to the dialog and overrides no Handler methods.
     */
    private static class DialogHandler extends Handler {

        WeakReference<Dialog> dialogRef;

        DialogHandler(Dialog dialog, Looper loop) {
            super(loop);
            dialogRef = new WeakReference<Dialog>(dialog);
        }

    }

    /**
     * Called with the trimmed, non-empty comment text when the submit button is tapped.
     */
    public interface OnSubmitListener {
        void onSubmit(String content);
    }

}
