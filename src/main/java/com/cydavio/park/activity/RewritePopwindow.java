/*
 * Shows a full-width share sheet over an activity and dims the activity window while the sheet is
 * up. The constructor inflates the layout, passes the two share rows to the caller's click
 * listener and makes the cancel text dismiss the popup. Dimming is applied as soon as the popup is
 * constructed, not when it is shown, and the dismiss listener restores full opacity.
 */
package com.cydavio.park.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavio.park.R;

public class RewritePopwindow extends PopupWindow {

	private View mView;

	public RewritePopwindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		InitView(context, itemsOnClick);
	}

	private void InitView(final Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the popup window itself becomes the container through
		// setContentView.
		mView = inflater.inflate(R.layout.popupwindow_share, null);
		LinearLayout weixinghaoyou = (LinearLayout) mView
				.findViewById(R.id.weixinghaoyou);
		LinearLayout pengyouquan = (LinearLayout) mView
				.findViewById(R.id.pengyouquan);
		TextView shareCancle = (TextView) mView.findViewById(R.id.share_cancle);
		shareCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				backgroundAlpha(context, 1f);
			}
		});

		// 设置按钮监听
		weixinghaoyou.setOnClickListener(itemsOnClick);
		pengyouquan.setOnClickListener(itemsOnClick);

		/* 设置弹出窗口特征 */
		// 设置视图
		this.setContentView(this.mView);
		// 设置弹出窗体的宽和高
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setTouchable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);

		// 设置弹出窗体背景
		this.setBackgroundDrawable(dw);

		backgroundAlpha(context, 0.5f);// 0.0-1.0

		// 关闭时恢复背景透明度
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
	}

	/**
	 * Sets the alpha of the whole activity window and turns on FLAG_DIM_BEHIND; 0.5 half-fades the
	 * window and 1 restores it.
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
}
