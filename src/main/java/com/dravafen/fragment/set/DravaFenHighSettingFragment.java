/*
 * Lists two advanced settings, the app language and the device time zone, and lets the user switch
 * the language. getFragmentlistView binds a TextListAdapter to a list of maps keyed "itemstitle"
 * and "itemstext" and fills that list through show_setting_list. It also attaches a click
 * listener: tapping the first row opens a language picker, which changes the app language and
 * recreates the activity so that the new resources are loaded. Both the row text and the picker's
 * preselected entry come from getCurrentLanguage, which reads the application's configuration.
 */
package com.dravafen.fragment.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.adapter.TextListAdapter;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class DravaFenHighSettingFragment extends CommonTitleFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private ImageView arrow_left=null;
	private ListView mListView=null;
	/**
	 * 存放Item的List
	 */
	private List<Map<String,Object>> list=null;
	// The adapter is built over the empty list, and show_setting_list fills that list before the
	// view is returned.
	private TextListAdapter myListViewAdapter=null;
	@Override
	protected View getFragmentlistView(LayoutInflater inflater,Bundle savedInstanceState){
		View retView=inflater.inflate(R.layout.dravafen_setting_high_fragment_layout, null);	
		mListView=(ListView)retView.findViewById(R.id.mListView);	
		list=new ArrayList<Map<String,Object>>();
		// The two keys map each row's title and text, in order, onto the itemstitle and itemstext
		// views of dravafen_list_layout.
		myListViewAdapter=new TextListAdapter(DravaFenApplication.INSTANCE, list, R.layout.dravafen_list_layout, 
				new String[] {"itemstitle","itemstext"}, new int[] {R.id.itemstitle,R.id.itemstext});
		mListView.setAdapter(myListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions follow the order in which show_setting_list adds rows: 0 is language
				// and 1 is time zone. Positions 1 and 2 perform no action.
				switch(position){
				case 0:
					
					// The cast assumes the host activity is DravaFenMainActivity; any other host
					// throws ClassCastException.
					new AlertDialog.Builder((DravaFenMainActivity)getActivity())
					.setSingleChoiceItems(
							new String[] {getResources().getString(R.string.setting_high_lang_zh),
									getResources().getString(R.string.setting_high_lang_en)},
							Locale.CHINESE.getLanguage().equals(getCurrentLanguage()) ? 0 : 1,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The picker is closed before the activity is recreated.
									dialog.dismiss();
									// which follows the item order, so 0 is Chinese and 1 is
									// English. recreate rebuilds the activity, and this fragment
									// with it, so titles and rows are read again in the new
									// language.
									if (which == 0) {
										DravaFenApplication.changeAppLanguage("zh");
										getActivity().recreate();
									}else if (which ==1) {
										DravaFenApplication.changeAppLanguage("en");
										getActivity().recreate();
									} 
								}
							})
							.setNegativeButton("", null)
							.show();
					
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}
		});
		show_setting_list();
		return retView;
	}
	private void show_setting_list(){
		/**
		 *高级设置
		 */

		Map<String,Object> map0=new HashMap<String,Object>();
		map0.put("itemstitle", getResources().getString(R.string.setting_high_lang));
		// Locale.CHINESE.getLanguage() is "zh", so any Chinese locale, such as zh_CN or zh_TW,
		// shows the Chinese label. Every other language shows the English label.
		if (Locale.CHINESE.getLanguage().equals( getCurrentLanguage())) {
			map0.put("itemstext", getResources().getString(R.string.setting_high_lang_zh));
		}else {
			map0.put("itemstext", getResources().getString(R.string.setting_high_lang_en));
		}
		list.add(map0);
		
		Map<String,Object> map1=new HashMap<String,Object>();
		// Concatenating with "" yields the zone ID as a plain string, such as "Asia/Shanghai". The
		// value is display-only, because tapping this row does nothing.
		String timeZone=""+TimeZone.getDefault().getID();
		map1.put("itemstitle", getResources().getString(R.string.setting_high_time));
		map1.put("itemstext", timeZone);
		list.add(map1);
	}
	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View retView =inflater.inflate(R.layout.fragment_setting_high_title_layout, null);
		arrow_left=(ImageView)retView.findViewById(R.id.arrow_left);
		
		arrow_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				((DravaFenCommonTabActivity)getActivity()).onBackPressed();
			}
		});
			
		return retView;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	// Reads the locale from the application's resources, not the activity's, and returns its
	// language code, such as "zh" or "en".
	private static String getCurrentLanguage() {
		return DravaFenApplication.INSTANCE.getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the rows on destroy. getFragmentlistView creates a new list the next time the
		// view is built.
		list.clear();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
}
