/*
 * Shows one image full screen on a black background. It loads the URL passed as the image extra,
 * with image_load as the default image, and tapping the image closes the screen.
 */
package cn.galvorix.activity.mine.sign;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

public class SignBigImageViewActivity extends BaseActivity {
	private ImageView m_imageBig;
	private String m_imageUrl;

	@Override
	public int getMainLayout() {
		return R.layout.ac_sign_big_image;
	}

	@Override
	protected void initVariables() {
		m_imageUrl = getIntent().getStringExtra("image");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		setBackgroundColor(R.color.black);
		m_imageBig=getViewById(R.id.image_big);
		m_imageBig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void loadData() {
		ImageLoaderUtil.defaultImage(m_imageBig,m_imageUrl,R.mipmap.image_load);
		updateSuccessView();
	}

	/**
	 * Consumes every touch that reaches the activity itself instead of passing it to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
