/*
 * Base activity that owns one lazily created TakePhoto instance. It forwards saved state and
 * activity results to that instance, so capture and gallery picks report back through the
 * TakeResultListener methods. The default callbacks only log, and subclasses override them to use
 * the images.
 */
package com.cydavio.library.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cydavio.library.utils.LogUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * 拍照 / 选图的 Activity 基类：子类在 onCreate 中调用 getTakePhoto().onCreate(savedInstanceState)，
 * 用 CustomHelper.TakePhoto(getTakePhoto(), ...) 取图，结果回到 takeSuccess / takeFail / takeCancel
 */
public abstract class BaseTakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {


    private TakePhoto mTakePhoto;

    /**
     * Created on first use with this activity as both host and result listener. Later calls return
     * the same instance.
     */
    public TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = new TakePhotoImpl(this, this);
        }
        return mTakePhoto;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its pending request in the saved bundle alongside the activity's
        // own state.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to TakePhoto first, which reports through takeSuccess, takeFail or
        // takeCancel, and then to the superclass.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Logs only the compressed path of the first image.
        LogUtil.info(getClass(), "takeSuccess：" + result.getImages().get(0).getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil.info(getClass(), "takeFail：" + msg);
    }

    @Override
    public void takeCancel() {
        LogUtil.info(getClass(), "takeCancel");
    }
}
