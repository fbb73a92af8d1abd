/*
 * Shows a full-screen translucent dialog offering album, camera or cancel, and hands the choice to
 * a FileChooseUtil. It can be built from an Activity or a BaseFragment; when a fragment is given,
 * its activity supplies the context and the inflater. Each show builds a fresh dialog and view,
 * and reassigns the title fields to the new view.
 */
package com.cydavio.park.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.utils.FileChooseUtil;
import com.cydavio.library.utils.SDCardUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.park.R;

public class TakePhotoDialog {

	private Activity mContext;
	private TextView mTitleTv;
	private LinearLayout mLayout;
	private BaseFragment mFragment;

	public TakePhotoDialog(Activity context) {
		this.mContext = context;
	}

	/**
	 * Leaves mContext null, so every later use must go through mFragment.getActivity().
	 */
	public TakePhotoDialog(BaseFragment fragment){
		mFragment = fragment;
	}
	public void showDialog(final FileChooseUtil fileChooseUtil, boolean showTitle, String content) {

        // If the SD card is present but reports under 30 free, a toast replaces the dialog; with
        // no card the check is skipped and the dialog still opens.
        if(SDCardUtil.isSDCardAvaiable() && SDCardUtil.getSDFreeSize() < 30){
            ToastUtil.show(mFragment != null ? mFragment.getActivity() : mContext, R.string.sdcard_out_free_size);
            return;
        }
		final Dialog dialog;
		LayoutInflater inflater = null;
		if (mFragment!=null) {
			dialog = new Dialog(mFragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			inflater =mFragment.getActivity().getLayoutInflater();
		}else {
			dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
			inflater = mContext.getLayoutInflater();
		}

		View v = inflater.inflate(R.layout.person_photo_dialog, null);

		mTitleTv = (TextView) v.findViewById(R.id.title_tv);
		mLayout = (LinearLayout) v.findViewById(R.id.title_layout);
		// When showTitle is false, content is ignored and the title row is hidden.
		if (showTitle) {// 显示标题
			mTitleTv.setText(content);
			mLayout.setVisibility(View.VISIBLE);
		} else {
			mLayout.setVisibility(View.GONE);
		}

		// 本地相册
		v.findViewById(R.id.local_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the same dialog captured as final above; the two pick
                // buttons first pass their request code to chooseFile.
                fileChooseUtil.chooseFile(FileChooseUtil.REQUEST_ALBUM);
                dialog.dismiss();
            }
        });
		
		// 拍照
		v.findViewById(R.id.take_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileChooseUtil.chooseFile(FileChooseUtil.REQUEST_CAMERA);
                dialog.dismiss();
            }
        });
		
		v.findViewById(R.id.take_phone_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		
		dialog.setContentView(v);
		dialog.show();
	}



}
