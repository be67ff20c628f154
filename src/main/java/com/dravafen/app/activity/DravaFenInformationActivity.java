/*
 * Collects a user's name, sex, birthday, height and weight on a profile form and sends them as a
 * profile update through the shared account request object. Birthday, height and weight are chosen
 * on wheel views inside separate pop-up views. Tapping or focusing one of these fields closes the
 * other pop-ups and shows its own. Each pop-up's OK button writes the chosen value into its field
 * and into a member field. The Next button is enabled only once both a name and a birthday are
 * set; height and weight fall back to sex-based defaults. The update result arrives as an
 * event-bus message tagged "information", which is delivered only between onStart and onStop; it
 * closes the loading dialog and then moves on, shows the error text or shows a network toast.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelAdapter;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.GetFeetAndcmUtils;
import com.dravafen.app.util.SPUtil;
import com.dravafen.app.util.ToastUtil;
import com.zaldeto.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenInformationActivity extends AbActivity {

	private Dialog mDialog;

	/**
	 * Static gate read by onCreate and onStart: when it is false the activity finishes at once, so
	 * it must be true for this screen to open.
	 */
	public static boolean isHistory = true;
	/**
	 * Launches this screen from the given activity with a slide transition;
	 * overridePendingTransition is called right after startActivity, which Android requires for it
	 * to apply to that launch.
	 */
	public static void showHistory(Activity context) {

		isHistory = true;
		final Intent intent = new Intent();
		intent.setClass(context, DravaFenInformationActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	/**
	 * Pop-up contents for the three pickers, inflated once with no parent and reused; a non-null
	 * getParent() means the pop-up is currently shown.
	 */
	private View brithView = null;
	private View heightView = null;
	private View weightView = null;

	private AccountReq mAccountReq;

	private ScrollView scrollview = null;
	private EditText nameedit = null;
	private EditText brithedit = null;
	private EditText heightedit = null;
	private EditText weightedit = null;

	/**
	 * Sex sent in the update, "m" or "f"; it also picks the default weight and height sent when
	 * none was chosen (70 kg and 170 cm for "m", 60 kg and 160 cm otherwise).
	 */
	private String sex = "m";
	private String mBirthday;
	/**
	 * Height in centimetres and weight in kilograms as whole numbers, set by the picker OK
	 * buttons; they are sent only when isheight or isweight is true.
	 */
	private int height = 0;
	private int weight = 0;
	private String height_u = null;
	private String weight_u = null;

	private ImageView msex = null;
	private ImageView fsex = null;
	private Button next = null;
	private TextView info_error = null;
	/**
	 * Form-state flags: isname and isbrith gate the Next button, while isheight and isweight
	 * decide whether the picked value or the sex default is sent.
	 */
	private boolean isname = false;
	private boolean isbrith = false;
	private boolean isheight = false;
	private boolean isweight = false;

    List<String> mList;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!isHistory) {
			this.finish();
			return;
		}

		setContentView(R.layout.dravafen_information_layout);

		
		  // The feet labels must be loaded before init(), because the height adapter built there
		  // reads mList when the unit string is "feet".
		  mList = GetFeetAndcmUtils.getFeet();
		
		 // Shared request object whose updateProfile the Next button calls; the outcome comes back
		 // through informationListener.
		 mAccountReq = RequestManager.getInstance().getmAccountReq();

		init();

	}

	@Override
	protected void onStart() {

		super.onStart();

		if (!isHistory) {
			this.finish();
			return;
		}

		// Registered here and unregistered in onStop, so an update result posted while the
		// activity is stopped is not delivered to it.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void init() {

		scrollview = (ScrollView) findViewById(R.id.scrollview);
	    scrollview.setOnTouchListener(scollTouchListener);
	    info_error = (TextView) findViewById(R.id.info_error);

		nameedit = (EditText) findViewById(R.id.username);
		nameedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focused) {
				// Gaining focus on the name field closes any open picker pop-up; losing focus
				// hides the soft keyboard. "input_method" is the value of
				// Context.INPUT_METHOD_SERVICE.
				if (focused) {
					AbDialogUtil.removeDialog(brithedit.getContext());
					AbDialogUtil.removeDialog(heightView.getContext());
					AbDialogUtil.removeDialog(weightView.getContext());	
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
					imm.hideSoftInputFromWindow(nameedit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
        nameedit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the error text shown by a rejected name or by an "other" result.
				info_error.setVisibility(View.INVISIBLE);
			    }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			    }
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, so clearing the name disables Next again even after
				// a birthday was chosen.
				if (!TextUtils.isEmpty(nameedit.getText().toString())) {
					isname = true;
				} else {
					isname = false;
				}
				if (isname&&isbrith) {
					next.setEnabled(true);	
				} else {
					next.setEnabled(false);
				}
			    }
		});

		// brith
		brithView = mInflater.inflate(R.layout.choose_three, null);
		// height
		heightView = mInflater.inflate(R.layout.choose_two, null);
		// weight
		weightView = mInflater.inflate(R.layout.choose_two, null);
		
		brithedit = (EditText) findViewById(R.id.birthday);
		// TYPE_NULL keeps the soft keyboard from opening for the three picker fields, so their
		// text is set only by the picker OK buttons.
		brithedit.setInputType(android.text.InputType.TYPE_NULL);
		heightedit = (EditText) findViewById(R.id.height);
		heightedit.setInputType(android.text.InputType.TYPE_NULL);
		weightedit = (EditText) findViewById(R.id.weight);
		weightedit.setInputType(android.text.InputType.TYPE_NULL);
		// Focus and click are both handled because the first tap on an unfocused field only gives
		// it focus, while a later tap on the already focused field fires only the click.
		brithedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focused) {
				if (focused) {
					hideKeyboard();
					if (heightView.getVisibility() == View.VISIBLE) {
						AbDialogUtil.removeDialog(heightView.getContext());
					}
					if (weightView.getVisibility() == View.VISIBLE) {
						AbDialogUtil.removeDialog(weightView.getContext());	
					}
					// The getParent() check keeps a pop-up that is already shown from being added
					// again; Android rejects adding a view that already has a parent.
					if (brithView.getParent() == null) {
						AbDialogUtil.showFragment(brithView);	
					}
				}
			}
		});

		brithedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (heightView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(heightView.getContext());
				}
				if (weightView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(weightView.getContext());	
				}
				if (brithView.getParent() == null) {
					AbDialogUtil.showFragment(brithView);	
				}
			}
		});

		heightedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focused) {
				if (focused) {
					if (brithedit.getVisibility() == View.VISIBLE) {
						AbDialogUtil.removeDialog(brithedit.getContext());	
					}
					if (weightView.getVisibility() == View.VISIBLE) {
						AbDialogUtil.removeDialog(weightView.getContext());	
					}
					if (heightView.getParent() == null) {
						AbDialogUtil.showFragment(heightView);	
					}
				}
			}
		});

		heightedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (brithedit.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(brithedit.getContext());	
				}
				if (weightView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(weightView.getContext());	
				}
				if (heightView.getParent() == null) {
					AbDialogUtil.showFragment(heightView);	
				}
			}
		});

		weightedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focused) {
				if (focused) {
					if (brithedit.getVisibility() == View.VISIBLE) {
						AbDialogUtil.removeDialog(brithedit.getContext());	
					}
					if (heightView.getVisibility() == View.VISIBLE) {
						AbDialogUtil.removeDialog(heightView.getContext());
					}
					if (weightView.getParent() == null) {
						AbDialogUtil.showFragment(weightView);	
					}
				}
			}
		});

		weightedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (brithedit.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(brithedit.getContext());	
				}
				if (heightView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(heightView.getContext());	
				}
				if (weightView.getParent() == null) {
					AbDialogUtil.showFragment(weightView);	
				}
			}
		});

		// The pickers are wired here, before next is assigned below; their OK handlers use next
		// only when tapped later, by which time it is set.
		initWheelBrith(brithView,brithedit);
		initWheelHeight(heightView);
		initWheelWeight(weightView);
		
		msex = (ImageView) findViewById(R.id.sign_icon_male_selected);
		msex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fsex.setImageResource(R.drawable.ic_girl_unselected);
				msex.setImageResource(R.drawable.ic_boy_selected);
				sex = "m";
				if (isname&&isbrith) {
					next.setEnabled(true);
				} else {
					next.setEnabled(false);
				}
			}
		});

		fsex = (ImageView) findViewById(R.id.sign_icon_female_selected);
		fsex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fsex.setImageResource(R.drawable.ic_girl_selected);
				msex.setImageResource(R.drawable.ic_boy_unselected);
				sex = "f";
				if (isname&&isbrith) {
					next.setEnabled(true);
				} else {
					next.setEnabled(false);
				}
			}
		});

		next = (Button) findViewById(R.id.sign_icon_next_cn);
		next.setEnabled(false);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is checked with StringUtil.isRegular only when Next is pressed; a
				// rejected name shows info_error and nothing is sent.
				if(!StringUtil.isRegular(nameedit.getText().toString())) {
					info_error.setVisibility(View.VISIBLE);
					return;
					}
				if (isname&&isbrith) {
					showRoundProcessDialog();
					// unset weight/height fall back to defaults per sex
					if (sex.equalsIgnoreCase("m")) {
					// Units are always "kg" and "cm" because the pickers store converted values.
					// For example, a female user who picked only a height of 165 sends weight 60.0
					// and height 165.
					mAccountReq.updateProfile(DravaFenJson.getInfoMap(nameedit.getText().toString(),sex,mBirthday,isweight?weight:70.0,isheight?height:170.0,"kg","cm"));		
					} else {
					mAccountReq.updateProfile(DravaFenJson.getInfoMap(nameedit.getText().toString(),sex,mBirthday,isweight?weight:60.0,isheight?height:160.0,"kg","cm"));
					}
				}
			}
		});
		
		findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				cancelRoundProcessDialog();
				finish();				
			}
		});


	}

	private void showRoundProcessDialog(){
		// A new dialog is created on each call; setContentView comes after show() so the loading
		// layout replaces the alert's default content.
		mDialog = new AlertDialog.Builder(this).create();		
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_color);
	}

	private void cancelRoundProcessDialog(){
		// mDialog is null until the first Next press, so the back arrow can call this before any
		// request is made.
		if(mDialog!=null){
			mDialog.cancel();
		}
	}

	@Override
	public void onPause() {
        super.onPause();
       
    }
	
	@Override
    public void onResume() {
        super.onResume();
      
    }
	
	// brith
	private void initWheelBrith(View contanier, final TextView mDateTimeTextView) {
		// Wires the three birthday wheels in brithView and the OK handler that writes the chosen
		// date into the given text view and into mBirthday.
		final AbWheelView mWheelViewY = (AbWheelView) contanier.findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewM = (AbWheelView) contanier.findViewById(R.id.wheelView2);
		final AbWheelView mWheelViewD = (AbWheelView) contanier.findViewById(R.id.wheelView3);
		final Button okBtn = (Button) contanier.findViewById(R.id.okBtn);
			
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		Date ca = new Date();
		final TextView mDay = new TextView(this);
		// Date.getYear() counts from 1900 and getMonth() from 0, so adding 1900 and 1 starts the
		// picker at today's calendar date.
		AbWheelUtil.initWheelDatePicker(null,mDay, mWheelViewY, mWheelViewM, mWheelViewD,okBtn,okBtn,ca.getYear()+1900, ca.getMonth()+1, ca.getDate(),1900,150,false);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				int y = mWheelViewY.getCurrentItem();
				String yString= mWheelViewY.getAdapter().getItem(y);
				int m = mWheelViewM.getCurrentItem();
				String mString= mWheelViewM.getAdapter().getItem(m);
				int d = mWheelViewD.getCurrentItem();
				String dString= mWheelViewD.getAdapter().getItem(d);
				// Each wheel label is parsed to an int, which drops any leading zeros: labels
				// "1990", "03" and "07" become "1990-3-7" before dateTimeFormat. A non-numeric
				// label would throw NumberFormatException.
				mBirthday = AbStrUtil.dateTimeFormat(Integer.parseInt(yString)+"-"+Integer.parseInt(mString)+"-"+Integer.parseInt(dString));
				mDateTimeTextView.setText(mBirthday);
				// Choosing a birthday is one of the two conditions for enabling Next; it is never
				// reset on this screen.
				isbrith = true;
				if (isname&&isbrith) {
					next.setEnabled(true);
				} else {
					next.setEnabled(false);
				}
			}
		});		
	}
	
	// height
		private void initWheelHeight(View contanier) {
			// The unit string resource decides the height wheel: "feet" shows the labels from
			// mList starting at index 30; any other value gives a numeric 1–250 wheel starting at
			// index 125.
			final String cm = getString(R.string.cm_value);
			final AbWheelView mWheelView1 = (AbWheelView) contanier.findViewById(R.id.wheelView1);
			
			if (cm.equals("feet")) {
				mWheelView1.setAdapter(new AbWheelAdapter() {
	                public int getItemsCount() {
	                    return mList.size();
	                }
	                public String getItem(int index) {
	                    return mList.get(index);
	                }
	               public int getMaximumLength() {
                    return 5;
                 }
				});
				mWheelView1.setCyclic(true);
				mWheelView1.setCurrentItem(30);//初始化时显示的数据	
				mWheelView1.setValueTextSize(35);
				mWheelView1.setLabelTextSize(35);
				mWheelView1.setLabelTextColor(0x80000000);
				mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
			}
			else {
				mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 250));
				mWheelView1.setCyclic(true);
				mWheelView1.setCurrentItem(125);//初始化时显示的数据	
				mWheelView1.setValueTextSize(35);
				mWheelView1.setLabelTextSize(35);
				mWheelView1.setLabelTextColor(0x80000000);
				mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
			}
						
			final AbWheelView mWheelView2 = (AbWheelView) contanier.findViewById(R.id.wheelView2);
			List<String> list = new ArrayList<String>();
			// The second wheel holds a single item, the unit label, so it only displays the unit.
			list.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.cm_value));
			mWheelView2.setAdapter(new AbStringWheelAdapter(list));
			mWheelView2.setCyclic(false);
			mWheelView2.setCurrentItem(1);//初始化时显示的数据	
			mWheelView2.setValueTextSize(35);
			mWheelView2.setLabelTextSize(35);
			mWheelView2.setLabelTextColor(0x80000000);
			mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
					
			
			
			Button okBtn = (Button) contanier.findViewById(R.id.okBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					AbDialogUtil.removeDialog(v.getContext());
					// The field shows the wheel label as picked, but height always stores
					// centimetres.
					String height1 = mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())+"";
					heightedit.setText(height1);
					if (cm.equals("feet")) {
						// In feet mode the label is first mapped to a numeric string by
						// GetFeetAndcmUtils.getValue. Both branches parse it as a float and cast
						// toward zero, so "170.9" would be stored as 170.
						height = (int) Float.parseFloat(GetFeetAndcmUtils.getValue(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())));
					}
					else {
						height = (int) Float.parseFloat(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
					}
					height_u = cm;
					isheight = true;
					if (isname&&isbrith) {
						next.setEnabled(true);
					} else {
						next.setEnabled(false);
					}
				}
			});		
		}	
		
	// weight
		
		class MyAdapter extends AbNumericWheelAdapter {
			
		}
		
	/**
	 * Sets up the weight wheel: values 1–440 starting at index 45 when the unit string is "lbs",
	 * otherwise 1–200 starting at index 69. It also adds a one-item unit wheel and the OK handler.
	 */
	private void initWheelWeight(View contanier) {
		
		
			
			final AbWheelView mWheelView1 = (AbWheelView) contanier.findViewById(R.id.wheelView1);
			final String kg = getString(R.string.kg_value);
			if (kg.equals("lbs")) {
			  mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 440));
			  mWheelView1.setCurrentItem(45);//初始化时显示的数据	
			}
			else {
			mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 200));
			mWheelView1.setCurrentItem(69);//初始化时显示的数据	
				
			}
			mWheelView1.setCyclic(true);
			mWheelView1.setValueTextSize(35);
			mWheelView1.setLabelTextSize(35);
			mWheelView1.setLabelTextColor(0x80000000);
			mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
					
			final AbWheelView mWheelView2 = (AbWheelView) contanier.findViewById(R.id.wheelView2);
			List<String> list = new ArrayList<String>();
			list.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));
			mWheelView2.setAdapter(new AbStringWheelAdapter(list));
			mWheelView2.setCyclic(false);
			mWheelView2.setCurrentItem(1);//初始化时显示的数据
			mWheelView2.setValueTextSize(35);
			mWheelView2.setLabelTextSize(35);
			mWheelView2.setLabelTextColor(0x80000000);
			mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	
			
			Button okBtn = (Button) contanier.findViewById(R.id.okBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					AbDialogUtil.removeDialog(v.getContext());
					// The field shows the number and the unit label, for example "150 lbs", while
					// weight keeps kilograms.
					String weight2 = mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())+" "+mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
					weightedit.setText(weight2);
					weight = Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
					// Any unit other than "kg" is treated as pounds: 150 lbs gives 150 × 0.453592
					// = 68.04, cast to 68, and the original 150 is saved through SPUtil under the
					// key "68-->lbs".
					if (!kg.equals("kg")) { // lbs to kg
						int sp = weight; // still lbs
						weight = (int) ((float)weight* 0.453592);
                        SPUtil.put(weight+"-->lbs", sp);					
					}
					weight_u = "kg";
					isweight = true;
					if (isname&&isbrith) {
						next.setEnabled(true);
					} else {
						next.setEnabled(false);
					}
				}
			});		
		}	
	
	/***** response *****/

	@SuppressWarnings("unused")
	@Subscriber(tag = "information")
	private void informationListener(AccountTag.AccountCheck black) {
		// Runs for each event posted with tag "information". The loading dialog is closed for
		// every outcome; then success moves to the next screen, "other" shows the error text and
		// fail shows a network toast.
		cancelRoundProcessDialog();
		if (black == AccountTag.AccountCheck.success) {
			ActivityProxy.moveToTargetActivity( this);
		} else if (black == AccountTag.AccountCheck.other) {
			info_error.setVisibility(View.VISIBLE);
		} else if (black == AccountTag.AccountCheck.fail) {
			ToastUtil.showCenter(R.string.check_network);
		}

	}

	/************ onTouchListener ************/

	private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {
		// On touch-down anywhere in the scroll view, the keyboard is hidden and every open picker
		// pop-up is removed. Returning true consumes that down event, while all other actions
		// return false and reach the scroll view.
		public boolean onTouch(final View v, final MotionEvent event)
		{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				hideKeyboard();
				if (brithView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(brithView.getContext());
				}
				if (weightView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(weightView.getContext());
				}
				if (heightView.getVisibility() == View.VISIBLE) {
					AbDialogUtil.removeDialog(heightView.getContext());
				}

				return true;

			default:
				return false;
			}
		}
	};
	 private void hideKeyboard(){
         InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
         // getCurrentFocus() is null when nothing has focus; then there is no window token to pass
         // and nothing is hidden.
         View v = getCurrentFocus();
         if (null != v){
             imm.hideSoftInputFromWindow(v.getWindowToken(),
                     InputMethodManager.HIDE_NOT_ALWAYS);
         }
	 }
	  
	
}
