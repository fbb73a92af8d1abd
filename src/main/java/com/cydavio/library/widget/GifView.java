/*
 * A plain View with only constructors; it adds no drawing, so what it shows comes from its
 * background or layout attributes.
 */
package com.cydavio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画视图，BaseUtils显示进度时不对其做旋转动画
 */
public class GifView extends View {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
