/*
 * Shows a four-page first-run guide, each page inflated from the same item layout, with indicator
 * dots and an enter button on the last page. Leaving by the enter button or by the back key opens
 * WebViewActivity when the "LOOK" preferences hold a non-empty appToken, and LoginActivity
 * otherwise, marking the intent with "extra:from_guide". initialize clears the first-login flag,
 * so later launches can skip the guide. onResume and onPause report the page to the analytics
 * agent.
 */
package com.cydavio.park.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.park.R;
import com.cydavio.park.db.DaoSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 用户第一次运行程序时的指导页面
 */
public class GuideActivity extends BaseActivity {

	/**
	 * One background per page, indexed by the same position as layouts, so the two must keep the
	 * same length.
	 */
	private int[] mGuideImageId = { R.mipmap.guide_1, R.mipmap.guide_2,R.mipmap.guide_3,R.mipmap.guide_4 };
	private ArrayList<View> layouts = new ArrayList<View>();
	
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void findView() {

		// Each page needs its own inflated view, because a view can have only one parent at a time
		// in the pager.
		View guide_1 = getLayoutInflater().inflate(R.layout.guide_item, null);
		View guide_2 = getLayoutInflater().inflate(R.layout.guide_item, null);
		View guide_3 = getLayoutInflater().inflate(R.layout.guide_item, null);
		View guide_4 = getLayoutInflater().inflate(R.layout.guide_item, null);
		
		layouts.add(guide_1);
		layouts.add(guide_2);
		layouts.add(guide_3);
		layouts.add(guide_4);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return layouts.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				View view = layouts.get(position);
				view.setBackgroundResource(mGuideImageId[position]);
				viewPager.addView(view);
				return view;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// 删除页卡
				View view = layouts.get(position);
				viewPager.removeView(view);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				View view = layouts.get(position);
				ImageView image_1 = (ImageView) view.findViewById(R.id.image_1);
				ImageView image_2 = (ImageView) view.findViewById(R.id.image_2);
				if (position == 0) {
					image_1.setImageDrawable(ContextCompat.getDrawable(GuideActivity.this, R.mipmap.point_select));
					image_2.setImageDrawable(ContextCompat.getDrawable(GuideActivity.this, R.mipmap.point_normal));
				} else if (position == 1) {
					image_1.setImageDrawable(ContextCompat.getDrawable(GuideActivity.this, R.mipmap.point_normal));
					image_2.setImageDrawable(ContextCompat.getDrawable(GuideActivity.this, R.mipmap.point_select));
				} 

				// With four images, this is position 3, the only page whose enter button is shown
				// and wired up.
				if (position == mGuideImageId.length - 1) {
					TextView btn = (TextView) view.findViewById(R.id.enter_btn);
					btn.setVisibility(View.VISIBLE);
					
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent intent = new Intent();
							// A stored token sends the user to the web view; no token means login.
							if (getSharedPreferences("LOOK", Context.MODE_PRIVATE).getString("appToken", "").length() > 0) {
								intent.setClass(GuideActivity.this,
										WebViewActivity.class);
							} else {
								intent.setClass(GuideActivity.this,
										LoginActivity.class);
							}
							intent.putExtra("extra:from_guide", true);
							startActivity(intent);
							finish();
						}
					});
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(0);
	}

	@Override
	public void initialize() {
		DaoSharedPreferences.getInstance().setIsFirstLogin(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves the guide in the same way as the enter button, instead of simply closing it;
		// the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (getSharedPreferences("LOOK", Context.MODE_PRIVATE).getString("appToken", "").length() > 0) {
				intent.setClass(GuideActivity.this, WebViewActivity.class);
			} else {
				intent.setClass(GuideActivity.this, LoginActivity.class);
			}
			intent.putExtra("extra:from_guide", true);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page under the TAG name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
