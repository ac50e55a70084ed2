/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog 0.9 (the served versions need the
 * pre-AndroidX support library): a platform Dialog laid out from its Builder (icon and title,
 * content, an input field, a custom view, a checkbox prompt and up to three buttons with
 * callbacks).
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.internal.MDButton;

/**
 * A dialog built by a {@link Builder}.
 */
public class MaterialDialog extends Dialog {

    /** Called when a button is pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Receives the input text. */
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder mBuilder;
    private final TextView mContentView;
    private final EditText mInput;
    private final View mCustomView;
    private final MDButton[] mButtons = new MDButton[DialogAction.values().length];

    /**
     * This lays out plain platform widgets in code, while the library inflates its XML layouts and
     * styles them from the theme, so the library's theme attributes have no effect here.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        Context ctx = builder.mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        if (builder.mTitle != null || builder.mIconRes != 0) {
            LinearLayout titleRow = new LinearLayout(ctx);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            if (builder.mIconRes != 0) {
                ImageView icon = new ImageView(ctx);
                icon.setImageResource(builder.mIconRes);
                icon.setPadding(0, 0, pad / 2, 0);
                titleRow.addView(icon);
            }
            TextView title = new TextView(ctx);
            title.setText(builder.mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            // with no title colour of its own, the title takes the content's (the app gives light
            // content on the dark backgrounds it sets)
            setColor(title, builder.mTitleColor != null ? builder.mTitleColor : builder.mContentColor);
            titleRow.addView(title);
            root.addView(titleRow);
        }

        mContentView = new TextView(ctx);
        mContentView.setText(builder.mContent);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mContentView.setPadding(0, pad / 2, 0, 0);
        mContentView.setVisibility(builder.mContent != null ? View.VISIBLE : View.GONE);
        setColor(mContentView, builder.mContentColor);
        root.addView(mContentView);

        if (builder.mInputCallback != null) {
            mInput = new EditText(ctx);
            mInput.setHint(builder.mInputHint);
            if (builder.mInputType != -1) {
                mInput.setInputType(builder.mInputType);
            }
            mInput.setText(builder.mInputPrefill);
            setColor(mInput, builder.mContentColor);
            root.addView(mInput);
        } else {
            mInput = null;
        }

        if (builder.mCustomViewRes != 0) {
            // The library's customView(int, boolean) inflates the layout at once in the Builder,
            // but here each build inflates it anew, so two dialogs built from one Builder get
            // separate views.
            mCustomView = LayoutInflater.from(ctx).inflate(builder.mCustomViewRes, null);
        } else {
            mCustomView = builder.mCustomView;
        }
        if (mCustomView != null) {
            if (builder.mWrapInScrollView) {
                ScrollView scroll = new ScrollView(ctx);
                scroll.addView(mCustomView);
                root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            } else {
                root.addView(mCustomView);
            }
        }

        if (builder.mCheckBoxPrompt != 0) {
            CheckBox checkBox = new CheckBox(ctx);
            checkBox.setText(builder.mCheckBoxPrompt);
            checkBox.setChecked(builder.mCheckBoxChecked);
            checkBox.setOnCheckedChangeListener(builder.mCheckBoxListener);
            setColor(checkBox, builder.mContentColor);
            root.addView(checkBox);
        }

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        for (DialogAction which : new DialogAction[] {DialogAction.NEUTRAL, DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            MDButton button = new MDButton(ctx);
            int i = which.ordinal();
            button.setText(builder.mButtonTexts[i]);
            button.setVisibility(builder.mButtonTexts[i] != null ? View.VISIBLE : View.GONE);
            if (builder.mButtonColors[i] != null) {
                // a button that is off shows its colour faded, as the library's does
                button.setTextColor(new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {}},
                        new int[] {builder.mButtonColors[i] & 0x00FFFFFF | 0x61000000, builder.mButtonColors[i]}));
            }
            button.setOnClickListener(v -> onButton(which));
            mButtons[i] = button;
            buttons.addView(button);
            if (which == DialogAction.NEUTRAL) {
                buttons.addView(new View(ctx), new LinearLayout.LayoutParams(0, 1, 1));
            }
        }
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (mInput != null) {
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onInputChanged(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            if (!builder.mAllowEmptyInput) {
                getActionButton(DialogAction.POSITIVE).setEnabled(mInput.length() > 0);
            }
        }

        setContentView(root);
        if (builder.mBackgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.mBackgroundColor));
        }
        setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);
        if (builder.mDismissListener != null) {
            setOnDismissListener(builder.mDismissListener);
        }
    }

    /** @return the button of an action; it is hidden when the action has no text */
    public MDButton getActionButton(DialogAction which) {
        return mButtons[which.ordinal()];
    }

    /** @return the custom view, or null */
    public View getCustomView() {
        return mCustomView;
    }

    /** @return the input field, or null when the dialog asks for no input */
    public EditText getInputEditText() {
        return mInput;
    }

    /** @return the view that shows the content text */
    public TextView getContentView() {
        return mContentView;
    }

    private void onInputChanged(CharSequence text) {
        if (!mBuilder.mAllowEmptyInput) {
            getActionButton(DialogAction.POSITIVE).setEnabled(text.length() > 0);
        }
        if (mBuilder.mAlwaysCallInputCallback) {
            mBuilder.mInputCallback.onInput(this, text);
        }
    }

    /** Hands the input on (when it isn't handed on at every edit), runs the callback, dismisses. */
    private void onButton(DialogAction which) {
        if (which == DialogAction.POSITIVE && mInput != null && !mBuilder.mAlwaysCallInputCallback) {
            mBuilder.mInputCallback.onInput(this, mInput.getText());
        }
        SingleButtonCallback callback = mBuilder.mCallbacks[which.ordinal()];
        if (callback != null) {
            callback.onClick(this, which);
        }
        if (mBuilder.mAutoDismiss) {
            dismiss();
        }
    }

    private static void setColor(TextView view, Integer color) {
        if (color != null) {
            view.setTextColor(color);
        }
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Collects what the dialog shows and does.
     */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private int mIconRes;
        private Integer mTitleColor;
        private Integer mContentColor;
        private Integer mBackgroundColor;
        private final CharSequence[] mButtonTexts = new CharSequence[DialogAction.values().length];
        private final Integer[] mButtonColors = new Integer[DialogAction.values().length];
        private final SingleButtonCallback[] mCallbacks = new SingleButtonCallback[DialogAction.values().length];
        private View mCustomView;
        private int mCustomViewRes;
        private boolean mWrapInScrollView;
        private CharSequence mInputHint;
        private CharSequence mInputPrefill;
        private boolean mAllowEmptyInput;
        private InputCallback mInputCallback;
        private int mInputType = -1;
        private boolean mAlwaysCallInputCallback;
        private int mCheckBoxPrompt;
        private boolean mCheckBoxChecked;
        private CompoundButton.OnCheckedChangeListener mCheckBoxListener;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mAutoDismiss = true;
        private DialogInterface.OnDismissListener mDismissListener;

        /**
         * Colours start unset here and are applied only when given, so unset ones keep the
         * platform widget defaults; the library's Builder starts them from the theme.
         */
        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(mContext.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getText(contentRes));
        }

        public Builder iconRes(int iconRes) {
            mIconRes = iconRes;
            return this;
        }

        public Builder titleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            mContentColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            return button(DialogAction.POSITIVE, text);
        }

        public Builder positiveText(int textRes) {
            return positiveText(mContext.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            return button(DialogAction.NEGATIVE, text);
        }

        public Builder negativeText(int textRes) {
            return negativeText(mContext.getText(textRes));
        }

        public Builder neutralText(CharSequence text) {
            return button(DialogAction.NEUTRAL, text);
        }

        public Builder neutralText(int textRes) {
            return neutralText(mContext.getText(textRes));
        }

        public Builder positiveColor(int color) {
            mButtonColors[DialogAction.POSITIVE.ordinal()] = color;
            return this;
        }

        public Builder negativeColor(int color) {
            mButtonColors[DialogAction.NEGATIVE.ordinal()] = color;
            return this;
        }

        public Builder neutralColor(int color) {
            mButtonColors[DialogAction.NEUTRAL.ordinal()] = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            mCallbacks[DialogAction.POSITIVE.ordinal()] = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            mCallbacks[DialogAction.NEGATIVE.ordinal()] = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            mCallbacks[DialogAction.NEUTRAL.ordinal()] = callback;
            return this;
        }

        /** Shows a view below the content, in a scroll view if wrapInScrollView is set. */
        public Builder customView(View view, boolean wrapInScrollView) {
            mCustomView = view;
            mCustomViewRes = 0;
            mWrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Shows a layout, inflated when the dialog is built. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            mCustomView = null;
            mCustomViewRes = layoutRes;
            mWrapInScrollView = wrapInScrollView;
            return this;
        }

        /**
         * Asks for text; the callback gets it when the positive button is pressed (or at every
         * edit after {@link #alwaysCallInputCallback()}). Without allowEmptyInput, the positive
         * button is enabled only while there is text.
         */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                InputCallback callback) {
            mInputHint = hint;
            mInputPrefill = prefill;
            mAllowEmptyInput = allowEmptyInput;
            mInputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            mInputType = type;
            return this;
        }

        public Builder alwaysCallInputCallback() {
            mAlwaysCallInputCallback = true;
            return this;
        }

        /** Adds a checkbox with this text; the listener hears each toggle. */
        public Builder checkBoxPromptRes(int prompt, boolean initiallyChecked,
                CompoundButton.OnCheckedChangeListener listener) {
            mCheckBoxPrompt = prompt;
            mCheckBoxChecked = initiallyChecked;
            mCheckBoxListener = listener;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Whether a button press dismisses the dialog (it does by default). */
        public Builder autoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private Builder button(DialogAction which, CharSequence text) {
            mButtonTexts[which.ordinal()] = text;
            return this;
        }
    }
}
