/*
 * Builds image, frame and text views in code with their layout params already set, so callers get
 * views ready to add to a parent. Each builder converts its sizes through size and its margins
 * through setMargins, and both rest on MiUtils.dip2px. The image builder decodes its stream
 * through getImageDrawable. Image and frame views get FrameLayout params, while text views get
 * LinearLayout params.
 */
package com.google.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Sizes and margins are in dp, margins as {left, top, right, bottom}; MATCH_PARENT and
 * WRAP_CONTENT pass through.
 */
public class ViewUtils {

	public static ImageView getImageView(Context context, InputStream stream, int width, int height, int gravity,
			int[] margins, View.OnClickListener listener) {
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(getImageDrawable(stream));
		// Gravity goes into the FrameLayout params, so it places the view within a FrameLayout
		// parent rather than aligning its content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(context, width), size(context, height), gravity);
		setMargins(context, params, margins);
		imageView.setLayoutParams(params);
		if (listener != null) imageView.setOnClickListener(listener);
		return imageView;
	}

	public static FrameLayout getFrameLayout(Context context, int width, int height, int gravity, int[] margins,
			int backgroundColor, View.OnClickListener listener) {
		FrameLayout frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(context, width), size(context, height), gravity);
		setMargins(context, params, margins);
		frameLayout.setLayoutParams(params);
		frameLayout.setBackgroundColor(backgroundColor);
		if (listener != null) frameLayout.setOnClickListener(listener);
		return frameLayout;
	}

	public static TextView getTextView(Context context, String text, int color, float textSize, int gravity,
			int[] margins, int typefaceStyle, int width, int height) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(textSize);
		textView.setGravity(gravity);
		textView.setTypeface(null, typefaceStyle);
		// These are LinearLayout params, so the gravity copied onto them only takes effect inside
		// a LinearLayout parent; setGravity above aligns the text within the view itself.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(context, width), size(context, height));
		params.gravity = gravity;
		setMargins(context, params, margins);
		textView.setLayoutParams(params);
		return textView;
	}

	public static Drawable getImageDrawable(InputStream stream) {
		// BitmapFactory.decodeStream answers null when the data can't be decoded, which leaves a
		// drawable with no bitmap.
		return new BitmapDrawable(null, BitmapFactory.decodeStream(stream));
	}

	public static int px2dip(Context context, float pxValue) {
		// Adding 0.5 before the cast rounds halves up: 301 px at density 2.0 gives 150.5 + 0.5,
		// cast to 151, while 300 px gives 150.5, cast to 150.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static int size(Context context, int dp) {
		// 48 dp at density 2.0 becomes 96 + 0.5, cast to 96. A value of -1 skips conversion and
		// stays -1, so layout constants keep their meaning.
		return dp < 0 ? dp : MiUtils.dip2px(context, dp);
	}

	private static void setMargins(Context context, ViewGroup.MarginLayoutParams params, int[] margins) {
		// The array needs at least four entries: a shorter one throws
		// ArrayIndexOutOfBoundsException, and null throws NullPointerException. Unlike sizes,
		// every margin is converted, negatives included.
		params.setMargins(MiUtils.dip2px(context, margins[0]), MiUtils.dip2px(context, margins[1]),
				MiUtils.dip2px(context, margins[2]), MiUtils.dip2px(context, margins[3]));
	}
}
