/*
 * Builds a clickable FrameLayout that carries the builder's layout params and centres an optional
 * content view. FloatingActionMenu's addSubActionView reads those params: a fixed positive width
 * and height become the button's size, otherwise the view is measured.
 */
package com.android.framework.customview.arcmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One of the buttons a FloatingActionMenu fans out. The builder can be used again for further
 * buttons, each with the content view set last.
 */
public class SubActionButton extends FrameLayout {

	private SubActionButton(Activity activity, FrameLayout.LayoutParams layoutParams, View contentView,
			FrameLayout.LayoutParams contentParams) {
		super(activity);
		setLayoutParams(layoutParams);
		setClickable(true);
		if (contentView != null) {
			// Gravity is written into the params object itself, including one the caller passed to
			// setContentView.
			contentParams.gravity = Gravity.CENTER;
			addView(contentView, contentParams);
		}
	}

	public static class Builder {
		private final Activity activity;
		private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		private View contentView;
		private FrameLayout.LayoutParams contentParams;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
			// The same params object goes to every button this builder builds until it is
			// replaced.
			this.layoutParams = layoutParams;
			return this;
		}

		public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
			this.contentView = contentView;
			this.contentParams = contentParams;
			return this;
		}

		public SubActionButton build() {
			FrameLayout.LayoutParams params = contentParams != null ? contentParams
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			return new SubActionButton(activity, layoutParams, contentView, params);
		}
	}
}
