/*
 * A vertical wrap-content LinearLayout that inflates desklayout and switches its shoe image
 * between a GPS and a no-GPS drawable.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravafen.app.R;

public class DesktopLayout extends LinearLayout{
	private ImageView imgv_shoe;
	public DesktopLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater=LayoutInflater.from(context);
		// Inflating with a null parent drops the root's XML layout params, so addView gives it
		// default params.
		View view=inflater.inflate(R.layout.desklayout, null);
		imgv_shoe=(ImageView)view.findViewById(R.id.imgv_shoe);
		addView(view);
		
	}

	/**
	 * This must be called after construction, since the image view is looked up in the
	 * constructor.
	 */
	public void setImageView(boolean hasGps){
		if(hasGps)
			imgv_shoe.setImageResource(R.drawable.ic_shoe_gps);
		else
			imgv_shoe.setImageResource(R.drawable.ic_shoe_nogps);
	}

}
