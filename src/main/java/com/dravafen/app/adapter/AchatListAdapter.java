/*
 * Feeds a list view with rows taken from maps of chart or posture data. refresh swaps in the list
 * for the chosen source and notifies the view, and getView copies each row's values into text
 * views. The keys in mFrom and the view ids in mTo are parallel arrays: the value under mFrom[i]
 * goes to the view with id mTo[i], so both need the same length. The list starts empty, so no rows
 * show until refresh runs.
 */
package com.dravafen.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ResetFontStyle;

import java.util.ArrayList;
import java.util.Map;

public class AchatListAdapter extends BaseAdapter {
	/**
	 * Chooses which source refresh reads: normal reads chart data by position, posture reads the
	 * posture list of the current product's detail data, and sit reads the sit detail data.
	 */
	public static enum ChartPosture {
		normal, posture, sit
	};

	private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
	private int index = 0;
	private LayoutInflater mInflater;
	private String[] mFrom;
	private int[] mTo;
	private int mResource;

	public AchatListAdapter(Context context, int resource, String[] from,
			int[] to) {
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * postion is used only in normal mode, as the index passed to the chart request; a posture
	 * matching none of the three branches, null included, leaves the data as it was but still
	 * notifies the view.
	 */
	public void refresh(ChartPosture posture, int postion) {
		if (posture == ChartPosture.normal) {
			mListData = RequestManager.getInstance().getmChartReq()
					.getCurrentListData(postion);
			// When the chart has nothing for this position, the template rows are shown instead,
			// so the list is not left blank.
			if (mListData == null || mListData.size() == 0) {
				mListData = RequestManager.getInstance().getmChartReq()
						.getCurrentTemplateListData();
			}
		} else if (posture == ChartPosture.posture) {
			// The baby monitor's day pages keep their postures in the baby detail data.
			mListData = ProductType.mCurreentProductType == ProductType.BabyCare
					? ServerTransaction.getInstance().getmBabyDetailData().getmArrayListPosture()
					: ServerTransaction.getInstance().getmThDetailData().getmArrayListPosture();
		} else if (posture == ChartPosture.sit) {
			mListData = ServerTransaction.getInstance().getmSitDetailData()
					.getmArrayListPosture();
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		// refresh stores whatever its source returns, so a null list counts as zero rows here.
		if (mListData == null) {
			return 0;
		}
		return mListData.size();
	}

	public Object getItem(int position) {
		return mListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		Map<String, Object> map = mListData.get(position);
		// Bind each mapped value to its target text view
		for (index = 0; index < mTo.length; index++) {
			TextView v = (TextView) AbViewHolder.get(convertView, mTo[index]);
			// Styled text is redrawn in black at the font_large pixel size; any other value is
			// shown through toString, so numbers and plain strings bind the same way.
			if (map.get(mFrom[index]) instanceof SpannableStringBuilder) {
				v.setText(ResetFontStyle.resetSleepStringFont1(
						(SpannableStringBuilder) map.get(mFrom[index]),
						Color.BLACK, DravaFenApplication.INSTANCE
								.getBaseContext().getResources()
								.getDimensionPixelSize(R.dimen.font_large)));
			} else {
				v.setText(map.get(mFrom[index]).toString());
			}
		}
		return convertView;
	}
}
