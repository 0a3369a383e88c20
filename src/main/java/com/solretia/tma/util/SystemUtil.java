/*
 * Shows a picture full-screen in a black dialog, which closes when the picture is tapped or a
 * touch lands outside it. It uses the given drawable when it holds a bitmap, otherwise the
 * ImageView's current drawable, and does nothing if neither is available. Each call builds a new
 * dialog.
 */
package com.solretia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

//放大显示本地图片
public class SystemUtil {

	private Activity activity;
	private ImageView imageView;
	private BitmapDrawable drawable;
	/**
	 * Kept in a field so the click listener can dismiss the dialog built by the latest call.
	 */
	private Dialog dialog;

	/**
	 * @param activity  所在的 Activity
	 * @param imageView 显示缩略图的 View(drawable 为空时取它的图片)
	 * @param drawable  要放大显示的图片
	 */
	public SystemUtil(Activity activity, ImageView imageView, BitmapDrawable drawable) {
		this.activity = activity;
		this.imageView = imageView;
		this.drawable = drawable;
	}

	/**
	 * 全屏放大显示图片，点击图片关闭
	 */
	public void clickShowLocalPic() {
		Drawable picture = drawable;
		if ((picture == null || drawable.getBitmap() == null) && imageView != null) {
			picture = imageView.getDrawable();
		}
		if (picture == null) {
			return;
		}
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Window features must be requested before setContentView below, or Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView bigImage = new ImageView(activity);
		bigImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bigImage.setBackgroundColor(Color.BLACK);
		bigImage.setImageDrawable(picture);
		bigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(bigImage);
		dialog.setCanceledOnTouchOutside(true);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
		dialog.show();
	}
}
