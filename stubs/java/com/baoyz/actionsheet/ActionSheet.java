// Stands in for the ActionSheet library's com.baoyz.actionsheet.ActionSheet (no registry serves it):
// a support Fragment that shows a column of buttons with a cancel button at the bottom of the screen.
// Its look comes from the theme attributes of the ActionSheet styleable (style ActionSheetStyleiOS7,
// which callers apply with setTheme).
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's ActionSheet, a plain Fragment that adds its own view over the activity
 * content and slides it in and out, this stub is a DialogFragment that shows a Dialog window
 * pinned to the bottom of the screen, with no animation.
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final int CANCEL_BUTTON = -1;

    private ActionSheetListener mListener;
    /** Whether the sheet went away without a pick of one of the other buttons. */
    private boolean mCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        TypedArray a = context.obtainStyledAttributes(R.styleable.ActionSheet);
        int buttonColor = a.getColor(R.styleable.ActionSheet_actionSheetButtonBackground, Color.WHITE);
        int otherTextColor = a.getColor(R.styleable.ActionSheet_actionSheetOtherTextColor, Color.BLACK);
        int cancelTextColor = a.getColor(R.styleable.ActionSheet_actionSheetCancelTextColor, Color.BLACK);
        int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.TRANSPARENT);
        a.recycle();

        int spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(spacing, spacing, spacing, spacing);
        panel.setBackgroundColor(background);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        for (int i = 0; titles != null && i < titles.length; i++) {
            panel.addView(button(context, titles[i], i, buttonColor, otherTextColor, i == 0 ? 0 : 1));
        }
        panel.addView(button(context, args.getString(ARG_CANCEL_TITLE), CANCEL_BUTTON, buttonColor, cancelTextColor,
                spacing));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView button(Context context, String title, int index, int color, int textColor, int topMargin) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTag(index);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(18);
        button.setTextColor(textColor);
        // Every button gets one flat theme colour, where the library draws separate top, middle,
        // bottom, single and cancel backgrounds with pressed states.
        button.setBackgroundColor(color);
        button.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        button.setLayoutParams(params);
        return button;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index != CANCEL_BUTTON) {
            mCancel = false;
            if (mListener != null) {
                mListener.onOtherButtonClick(this, index);
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this, mCancel);
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            actionSheet.mListener = mListener;
            actionSheet.show(mFragmentManager, "actionSheet");
            return actionSheet;
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
