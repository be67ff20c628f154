/*
 * Edits the signed-in account's adult profile: nickname, gender, birthday, height, weight and
 * avatar. getFragmentlistView reads the current profile from the shared AccountReq, fills the
 * fields and builds three wheel pickers that AbDialogUtil shows as dialogs. Nearly every field
 * listener, and also save, back and onPause, first removes any picker dialog that is open. Save
 * either leaves unchanged data alone or posts a wait event and calls updateProfile, and the
 * outcome arrives through the "information" EventBus subscriber, which is registered only between
 * onResume and onPause. The avatar goes from camera or gallery to the system crop, then is
 * decoded, saved to the user folder and uploaded.
 */
package com.dravafen.fragment.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelAdapter;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenFile;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.AlertUtils;
import com.dravafen.app.util.GetFeetAndcmUtils;
import com.dravafen.app.util.GlideCircleTransform;
import com.dravafen.app.util.SPUtil;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;
import com.tencent.open.utils.Global;
import com.zaldeto.utils.PermissionUtils;
import com.zaldeto.utils.StringUtil;
import com.zaldeto.widget.WebCircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenPersonSettingFragment extends CommonTitleFragment
{

	/**
	 * Picker views inflated in getFragmentlistView and shown as dialog content; their visibility
	 * decides whether a dialog is removed before another opens.
	 */
	private View brithView = null;
	private View heightView = null;
	private View weightView = null;
	private TextView userinfo= null;
	private TextView info_error = null;
	private EditText nameedit = null;
	private EditText brithedit = null;
	private EditText heightedit=null;
	private EditText weightedit=null;
	private ImageView msex=null;
	private ImageView fsex=null;
	/**
	 * Always "m" or "f" once the view is built; the gender icons set it and save compares it with
	 * the stored gender.
	 */
	private String sex = null;
	/**
	 * Kept in cm and kg as sent to the server; they stay 0 without a profile until a picker is
	 * confirmed, and save then substitutes defaults.
	 */
	private int height = 0;
	private int weight = 0;
	/**
	 * Units from the profile; the picker OK buttons overwrite them with "cm" and "kg".
	 */
	private String height_u = null;
	private String weight_u = null;
	private ImageView arrow_left = null;
	private TextView mTextSave = null;
	private WebCircleImageView mAvatar;
	/**
	 * Shared account request object: the source of the current Account and the target of
	 * updateProfile on save.
	 */
	private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
	/**
	 * Must split on "-" into year, month and day integers, because initWheelBrith parses it that
	 * way and the birthday OK button writes it in that form.
	 */
	private String mBirthday = null;
	/**
	 * Height labels from GetFeetAndcmUtils.getFeet(); the height wheel shows them when the
	 * kg_value string is not "kg".
	 */
	List<String> mList;
	private ImageView mAvatar1;



	/**
	 * The order of steps matters: mList is loaded first for initWheelHeight, and the picker views
	 * are inflated before the initWheel calls, which write into heightedit, weightedit and
	 * mBirthday.
	 */
	@Override protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		mList = GetFeetAndcmUtils.getFeet();
		View view = inflater.inflate(R.layout.dravafen_setting_person_fragment_layout, null);
		// A touch on the page background closes the keyboard and any open picker.
		view.setOnTouchListener(scollTouchListener);
		Account account = mAccountReq.getAccount();
		ProfileForAdult profiles =  null;
		if (account!=null)
		{
			profiles = account.getmProfileForAdult();
		}
		if (profiles!=null)
		{
			try
			{
				// A parse failure is only printed, so mBirthday keeps its prior value.
				mBirthday = profiles.getBirthday1(true);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			sex = profiles.getGender();
			height = profiles.getHeight();
			weight = profiles.getWeight();
			height_u =  profiles.getH_unit();
			weight_u =  profiles.getW_unit();
		}
		final DataManager dataManager = DataManager.getInstance();
		info_error = (TextView)view.findViewById(R.id.info_error);
		mAvatar = (WebCircleImageView)view.findViewById(R.id.portrait);
		mAvatar1 = (ImageView) view.findViewById(R.id.portrait_1);
		if (profiles!=null)
		{
			mAvatar.setUrl(profiles.getAvatar_url());
			// Two avatar views are filled from the same URL: mAvatar directly and mAvatar1 through
			// Glide with a circle transform. After a crop, onActivityResult shows mAvatar and
			// hides mAvatar1.
			Glide.with(getActivity()).load(profiles.getAvatar_url()).transform(new GlideCircleTransform(Global.getContext())).into(mAvatar1);
		}
		mAvatar1.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				String[] items = {getResources().getString(R.string.from_camera),getResources().getString(R.string.from_album)};
				new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						// Item 0 is the camera and item 1 the album; any value other than 1 takes
						// the camera path, which first asks for the CAMERA permission.
						if (which==1)
						{
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, REQUEST_CODE_GALLERY);
						}
						else
						{
							XXPermissions.with(getActivity())
								.constantRequest() // 可设置被拒绝后继续申请，直到用户授权或者永久拒绝
								.permission("android.permission.CAMERA")
								.request(new OnPermission()
								{

									@Override public void hasPermission(List<String> granted, boolean isAll)
									{
										// The camera writes to this fixed file. onActivityResult
										// rebuilds the same path, so the names must match.
										File photo = new File(Environment.getExternalStorageDirectory(),  "testsensu.jpg");
										Uri uri = null;
										if ( Build.VERSION.SDK_INT >= 24 ) {
											uri = FileProvider.getUriForFile(getActivity(), "com.dravafen.app.provider", photo);//通过FileProvider创建一个content类型的Uri
										}
										else
										{
											uri =  Uri.fromFile(photo);
										}
										Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
										//指定照片存储位置为sd卡本目录下
										//这里设置为固定目录,以便后续查找目标文件
										getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
										// The picture is not read here; onActivityResult handles
										// REQUEST_CODE_CAMERA.
										startActivityForResult(getImageByCamera, REQUEST_CODE_CAMERA);
									}

									// A dialog offering the app's permission settings appears only
									// when quick is true; otherwise a denial does nothing.
									@Override public void noPermission(List<String> denied, boolean quick)
									{
										// Denied permission names are turned into readable text
										// and joined one per line into the message.
										List<String> results = PermissionUtils.transformText(Global.getContext() , denied);
										String message = getActivity().getString(R.string.message_permission_always_failed,TextUtils.join("\n", results));
										if (quick)
										{
											alertUtils.setTitle(getString(R.string.title_dialog));
											alertUtils.setMsg(message);
											alertUtils.displayDiago(Global.getContext(), new AlertUtils.IClickButton()
											{

												@Override  public void ensure()
												{
													alertUtils.closeDialog();
													XXPermissions.gotoPermissionSettings(Global.getContext());
												}

												@Override  public void cancel()
												{
													alertUtils.closeDialog();
												}
											});
										}
									}
								});
						}
					}
				}).create().show();
			}
		});
		userinfo = (TextView)view.findViewById(R.id.userinfo);
		userinfo.setText(  DravaFenApplication.INSTANCE.getResources().getString(R.string.setting_account)+dataManager.getUsername());
		nameedit =  (EditText)view.findViewById(R.id.username);
		if (profiles!=null)
		{
			nameedit.setText(profiles.getNick());
		}
		// Focusing the name closes any open picker so the keyboard and a wheel do not show
		// together; losing focus hides the keyboard.
		nameedit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (brithView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(brithView.getContext());
					}
					if (weightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(weightView.getContext());
					}
					if (heightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(heightView.getContext());
					}
				}
				else
				{
					hideKeyboard();
				}
			}
		});
		nameedit.addTextChangedListener(new TextWatcher()
		{
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				info_error.setVisibility(View.GONE);
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
		// Height and weight inflate the same layout as separate instances, so each picker keeps
		// its own wheels and OK button.
		brithView = inflater.inflate(R.layout.choose_three, null);
		heightView = inflater.inflate(R.layout.choose_two, null);
		weightView = inflater.inflate(R.layout.choose_two, null);
		brithedit = (EditText)view.findViewById(R.id.birthday);
		// TYPE_NULL keeps the soft keyboard away; these fields take values only from the wheel
		// pickers.
		brithedit.setInputType(InputType.TYPE_NULL);
		heightedit = (EditText)view.findViewById(R.id.height);
		heightedit.setInputType(InputType.TYPE_NULL);
		weightedit = (EditText)view.findViewById(R.id.weight);
		weightedit.setInputType(InputType.TYPE_NULL);
		if (profiles!=null)
		{
			try
			{
				// The shown birthday passes through TimeZoneUtils with the profile's time zone and
				// SDF1 format, but only the field text changes; mBirthday keeps the unconverted
				// value that save sends.
				String times = TimeZoneUtils.convertTimeZoneFromGmt8ToLocal1(mBirthday,profiles.getTime_zone(),TimeZoneUtils.DravaFenDateFormate.SDF1);
				brithedit.setText(times);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			// Plain numbers here; initWheelHeight then rewrites the height text with a "cm" suffix
			// or a feet label, and initWheelWeight may rewrite the weight text in pound mode.
			heightedit.setText(profiles.getHeight()+"");
			weightedit.setText(profiles.getWeight()+" "+DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));

		}
		// The focus handler covers the first tap, which gives the field focus without a click; the
		// click handler covers taps while it already has focus.
		brithedit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{

				if (hasFocus)
				{
					hideKeyboard();
					if (heightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(heightView.getContext());
					}
					if (weightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(weightView.getContext());
					}
					// A view already placed in a dialog has a parent, and adding it again would
					// throw, so the picker is shown only when it is detached.
					if (brithView.getParent() == null)
					{
						AbDialogUtil.showFragment(brithView);
					}
				}

			}
		});
		brithedit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (heightView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(heightView.getContext());
				}
				if (weightView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(weightView.getContext());
				}
				if (brithView.getParent() == null)
				{
					AbDialogUtil.showFragment(brithView);
				}

			}
		});
		heightedit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{

				if (hasFocus)
				{
					if (brithedit.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(brithedit.getContext());
					}
					if (weightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(weightView.getContext());
					}
					if (heightView.getParent() == null)
					{
						AbDialogUtil.showFragment(heightView);
					}
				}
			}
		});
		heightedit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (brithedit.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(brithedit.getContext());
				}
				if (weightView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(weightView.getContext());
				}
				if (heightView.getParent() == null)
				{
					AbDialogUtil.showFragment(heightView);
				}

			}
		});
		weightedit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (brithedit.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(brithedit.getContext());
					}
					if (heightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(heightView.getContext());
					}
					if (weightView.getParent() == null)
					{
						AbDialogUtil.showFragment(weightView);
					}

				}

			}
		});
		weightedit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (brithedit.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(brithedit.getContext());
				}
				if (heightView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(heightView.getContext());
				}
				if (weightView.getParent() == null)
				{
					AbDialogUtil.showFragment(weightView);
				}

			}
		});
		// Called after the fields exist because these methods set heightedit, weightedit and the
		// birthday field.
		initWheelBrith(brithView, brithedit, profiles);
		initWheelHeight(heightView, profiles);
		initWheelWeight(weightView, profiles);
		msex = (ImageView)view. findViewById(R.id.sign_icon_male_selected);
		msex.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				fsex.setImageResource(R.drawable.ic_girl_unselected);
		    	msex.setImageResource(R.drawable.ic_boy_selected);
				sex  = "m";
			}
		});
		fsex = (ImageView)view. findViewById(R.id.sign_icon_female_selected);
		fsex.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				fsex.setImageResource(R.drawable.ic_girl_selected);
		    	msex.setImageResource(R.drawable.ic_boy_unselected);
				sex  = "f";
			}
		});
		// No profile, or a male one, selects male; any other profile selects female, so sex is
		// never left null.
		if(profiles == null || profiles.isMale() ){
			fsex.setImageResource(R.drawable.ic_girl_unselected);
	    	msex.setImageResource(R.drawable.ic_boy_selected);
			sex  = "m";
		}else{
			fsex.setImageResource(R.drawable.ic_girl_selected);
	    	msex.setImageResource(R.drawable.ic_boy_unselected);
			sex  = "f";
		}
		return view;
	}

	/**
	 * Consumes ACTION_DOWN after closing the keyboard and pickers; every other action is left
	 * unhandled by returning false.
	 */
	private View.OnTouchListener scollTouchListener = new View.OnTouchListener()
	{
		@Override public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction()==MotionEvent.ACTION_DOWN)
			{
				hideKeyboard();
				if (brithView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(brithView.getContext());
				}
				if (weightView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(weightView.getContext());
				}
				if (heightView.getVisibility() == View.VISIBLE)
				{
					AbDialogUtil.removeDialog(heightView.getContext());
				}
				return true;
			}
			return false;
		}
	};


	/**
	 * Receives results posted under the "information" tag and first posts cancel_waitting on
	 * "wait" to end the waiting state that save starts.
	 */
	@Subscriber(tag = "information") private void informationListener(AccountTag.AccountCheck mAccountCheck)
	{
			VolleyLog.e("information===");
			EventBus.getDefault().post(AccountTag.WaitType.cancel_waitting, "wait");
			// Success restarts data fetching on a paired BLE device and leaves the screen; "other"
			// shows the name error text; "fail" shows a network toast; any other value is ignored.
			if (mAccountCheck == AccountTag.AccountCheck.success)
			{
				VolleyLog.e("update accountCheck success");
				BleProxy bleProxy = BleProxy.getInstance();
				if (bleProxy.isPaired())
				{
					bleProxy.startLeaningdata();
				}
				back();
			}
			else if (mAccountCheck == AccountTag.AccountCheck.other)
			{
				info_error.setVisibility(View.VISIBLE);
			}
			else if (mAccountCheck == AccountTag.AccountCheck.fail)
			{
				ToastUtil.showCenter(R.string.check_network);
			}

	}
	private static final int REQUEST_CODE_GALLERY = 0;
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ZOOM = 2;
	/**
	 * Output file of the current crop; startPhotoZoom sets it before each crop is launched and the
	 * REQUEST_CODE_ZOOM result reads it.
	 */
	private Uri uritempFile;

	//裁剪后的图片显示到头像上
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A gallery result is cropped whenever it carries data, without checking resultCode; a
			// camera result needs RESULT_OK; a crop result is judged only by whether its file
			// decodes.
			if (requestCode == REQUEST_CODE_GALLERY) {//从相册选择返回
				if (data != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
			} else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {//拍照选择返回
				try {
					// This rebuilds the capture file Uri exactly as the camera request does, because the
					// camera result intent is not relied on to carry it.
					File photo = new File(Environment.getExternalStorageDirectory(),  "testsensu.jpg");
					Uri uri = null;
					if ( Build.VERSION.SDK_INT >= 24 ) {
						uri = FileProvider.getUriForFile(getActivity(), "com.dravafen.app.provider", photo);//通过FileProvider创建一个content类型的Uri
					}
					else
					{
						uri =  Uri.fromFile(photo);
					}
					startPhotoZoom(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if (requestCode == REQUEST_CODE_ZOOM) {//裁剪后返回
				try {
					// Reads the crop output from the file path, not from the result intent; a null
					// or empty bitmap ends handling silently.
					Bitmap bitmap = BitmapFactory.decodeFile(uritempFile.getEncodedPath());
					if (bitmap == null || bitmap.getByteCount() == 0) {
						return;
					}
					//用ImageView显示出来
					mAvatar.setImageBitmap(bitmap);
					mAvatar.setVisibility(View.VISIBLE);
					mAvatar1.setVisibility(View.GONE);
					// Without mounted external storage the new avatar is shown but neither saved
					// nor uploaded.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						return;
					}
					DataManager dataManager = DataManager.getInstance();
					// Writes avatar.jpg at JPEG quality 100 into the current user's folder from
					// DravaFenFile, replacing any earlier one, then passes that path to
					// executeMethodOn with the upload request and the name "updateAvatar".
					DravaFenFile dravaFenFile = new DravaFenFile(5, "dravafen", dataManager.getUsername(), "avatar.jpg");
					String avatarFilePath = dravaFenFile.mFolderUserString + "/avatar.jpg";
					FileOutputStream outputStream = new FileOutputStream(avatarFilePath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
					DravaFenApplication.executeMethodOn(1, RequestManager.getInstance().getmUploadReq(), "updateAvatar", avatarFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 系统裁剪
		 * @param uri
		 */
		private void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			// From API 24 the source may be a FileProvider content Uri, so the crop app needs read
			// permission granted on it.
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			//创建一个临时的文件用于装裁剪后的图片
			uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() +"/"+System.currentTimeMillis()+ ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.setDataAndType(uri, "image/*");
			// Asks for a square 1:1 crop scaled to 150 by 150 pixels.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1); // 输出是X方向的比例
			intent.putExtra("aspectY", 1);// 输出是Y方向的比例
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_ZOOM);
		}

		/**
		 * Title bar: the arrow leaves through back(), and save validates the name, then sends the
		 * profile only when something changed.
		 */
		@Override
		protected View getMainTitle(LayoutInflater inflater)
		{
			View view_title = inflater.inflate(R.layout.fragment_setting_person_title_layout,null);
			arrow_left = (ImageView) view_title.findViewById(R.id.arrow_left);
			arrow_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					back();
				}
			});

			mTextSave = (TextView)view_title.findViewById(R.id.save);
			mTextSave.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					hideKeyboard();
					if (heightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(heightView.getContext());
					}
					if (weightView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(weightView.getContext());
					}
					if (brithView.getVisibility() == View.VISIBLE)
					{
						AbDialogUtil.removeDialog(brithView.getContext());
					}
					// An invalid nickname stops the save and shows the error text. Typing in the
					// name field hides that text again (its text watcher).
					boolean checks = StringUtil.isRegular(nameedit.getText().toString());
					if (!checks)
					{
						info_error.setVisibility(View.VISIBLE);
						return;
					}
					// With a stored profile, nick, birthday (case-insensitive), height, weight and
					// gender are compared; all equal means leave without a request, otherwise the
					// values go out with units fixed as "kg" and "cm".
					AccountReq accountReq = mAccountReq;
					Account account = accountReq.getAccount();
					ProfileForAdult checkpro = null;
					if (account!=null)
					{
						checkpro = account.getmProfileForAdult();
					}
					if (checkpro!=null)
					{

						try
						{
							if (nameedit.getText().toString().equals(checkpro.getNick()) &&
								checkpro.getBirthday(true).equalsIgnoreCase(mBirthday) &&
								checkpro.getHeight() == height &&
								checkpro.getWeight() == weight && sex.equals(checkpro.getGender()))
							{
								back();
							}
							else
							{
								EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");
								accountReq.updateProfile(
									DravaFenJson.getInfoMap(nameedit.getText().toString(), sex, mBirthday, weight, height, "kg", "cm"));
							}
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}

					}
					else if (account != null)
					{
						EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");
						if(sex.equalsIgnoreCase("m")){
							accountReq.updateProfile(DravaFenJson.getInfoMap(nameedit.getText().toString(), sex, mBirthday, weight==0?70:weight, height == 0?170:height, weight_u, height_u));
						}else{
							accountReq.updateProfile(DravaFenJson.getInfoMap(nameedit.getText().toString(), sex, mBirthday, weight==0?60:weight, height == 0?160:height, weight_u, height_u));
						}

					}
				}
			});
			return  view_title;
		}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so results arriving while paused do not reach
		// informationListener.
		EventBus.getDefault().register(this);



	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen also closes the keyboard and any open picker so no dialog outlives
		// the page.
		EventBus.getDefault().unregister(this);
		hideKeyboard();
		if (heightView.getVisibility() == View.VISIBLE)
		{
			AbDialogUtil.removeDialog(heightView.getContext());
		}
		if (weightView.getVisibility() == View.VISIBLE)
		{
			AbDialogUtil.removeDialog(weightView.getContext());
		}
		if (brithView.getVisibility() == View.VISIBLE)
		{
			AbDialogUtil.removeDialog(brithView.getContext());
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Hides the keyboard using the window token of the focused view; with nothing focused it does
	 * nothing.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) DravaFenPersonSettingFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view  = DravaFenPersonSettingFragment.this.getActivity().getCurrentFocus();

		if(view != null){
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Closes the keyboard and pickers, then lets the host handle back; the cast requires the host
	 * activity to be DravaFenCommonTabActivity, or it throws.
	 */
	private void back(){
		hideKeyboard();
		if (heightView.getVisibility() == View.VISIBLE)
		{
			AbDialogUtil.removeDialog(heightView.getContext());
		}
		if (weightView.getVisibility() == View.VISIBLE)
		{
			AbDialogUtil.removeDialog(weightView.getContext());
		}
		if (brithView.getVisibility() == View.VISIBLE)
		{
			AbDialogUtil.removeDialog(brithView.getContext());
		}
		((DravaFenCommonTabActivity) DravaFenPersonSettingFragment.this.getActivity()).onBackPressed();
	}
	/**
	 * With a profile, the start date comes from mBirthday, e.g. "1985-06-20" gives 1985, 6 and 20.
	 * Without one, mBirthday is set from 1990, 1, 1 and the wheels start there. The other
	 * arguments are passed through unchanged.
	 */
	private void initWheelBrith(View view , TextView textView,ProfileForAdult profileForAdult) {
		AbWheelView mWheelViewY = (AbWheelView) view.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) view.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) view.findViewById(R.id.wheelView3);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		if (profileForAdult!=null)
		{
			try
			{
				Log.e("hu",profileForAdult.getBirthday(true)+"-->"+brithedit.getText().toString());
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			AbWheelUtil.initWheelDatePicker(null, textView, mWheelViewY, mWheelViewM, mWheelViewD, okBtn, okBtn,  Integer.parseInt(mBirthday.split("-")[0]),Integer.parseInt(mBirthday.split("-")[1]),Integer.parseInt(mBirthday.split("-")[2]),1900, 150, false);
		}
		else
		{
			mBirthday = TimeZoneUtils.convertyymmddToString2(1990,1,1);
			AbWheelUtil.initWheelDatePicker(null, textView, mWheelViewY, mWheelViewM, mWheelViewD, okBtn, okBtn, 1990, 1,1, 1900, 150, false);
		}

		// Set after initWheelDatePicker, so it replaces any click listener that call gave okBtn,
		// since a view holds only one.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				int year = mWheelViewY.getCurrentItem();
				int month = mWheelViewM.getCurrentItem();
				int day = mWheelViewD.getCurrentItem();
				// The wheel indexes are turned back into their labels before formatting, so the
				// result is zero-padded, e.g. 1990, 3, 7 gives "1990-03-07". This is the same form
				// that initWheelBrith splits.
				mBirthday = String.format("%d-%02d-%02d",Integer.parseInt(mWheelViewY.getAdapter().getItem(year)),Integer.parseInt(mWheelViewM.getAdapter().getItem(month)),Integer.parseInt(mWheelViewD.getAdapter().getItem(day)));
				brithedit.setText(mBirthday);
			}
		});

	}

	/**
	 * When the kg_value string is "kg", the wheel shows 1 to 250 cm; otherwise it shows the mList
	 * feet labels. The unit wheel lists only the cm string in both cases.
	 */
	private void initWheelHeight(View view , ProfileForAdult profileForAdult) {

		final String kgValue = getString(R.string.kg_value);
		final AbWheelView mWheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
		if(kgValue.equals("kg")){
			mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 250));
		}else{
			mWheelView1.setAdapter(new AbWheelAdapter()
			{

				@Override public int getItemsCount()
				{
					return mList.size();
				}

				@Override public String getItem(int index)
				{
					return mList.get(index);
				}

				@Override public int getMaximumLength()
				{
					return 4;
				}
			});
		}
		mWheelView1.setCyclic(true);
		if(profileForAdult!=null){
			if(!kgValue.equals("kg")){
				// In label mode the stored cm value maps to its label, and the wheel jumps to that
				// label's index in mList; indexOf gives -1 for a label that is not in the list.
				String key = GetFeetAndcmUtils.getKeyValue(profileForAdult.getHeight() + "");
				height = profileForAdult.getHeight();
				mWheelView1.setCurrentItem(mList.indexOf(key));
				heightedit.setText(key);
			}else{
				heightedit.setText(profileForAdult.getHeight()+"cm");
				// Numeric items start at 1, so index is height minus 1, e.g. 175 cm is index 174.
				mWheelView1.setCurrentItem(profileForAdult.getHeight()-1);
			}

		}else{
			if(!kgValue.equals("kg")) {
				// Without a profile the label wheel starts at index 30 and the cm wheel at index
				// 174.
				mWheelView1.setCurrentItem(30);
			}else{
				mWheelView1.setCurrentItem(174);//175
			}
		}
		mWheelView1.setValueTextSize(35);
		mWheelView1.setLabelTextSize(35);
		mWheelView1.setLabelTextColor(0x80000000);//0x80000000

		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		AbWheelView mWheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
		List<String> units = new ArrayList<String>();
		if (!kgValue.equals("kg"))
		{
			units.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.cm_value));
		}
		else
		{
			units.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.cm_value));
		}
		AbStringWheelAdapter unitAdapter = new AbStringWheelAdapter(units);
		mWheelView2.setAdapter(unitAdapter);
		mWheelView2.setCyclic(false);
		if (!kgValue.equals("kg")){
			mWheelView2.setCurrentItem(1);
		}else{
			mWheelView2.setCurrentItem(1);
		}

		mWheelView2.setValueTextSize(35);
		mWheelView2.setLabelTextSize(35);
		mWheelView2.setLabelTextColor(0x80000000);
		mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		Button okBtn = (Button) view.findViewById(R.id.okBtn);

		// OK turns the chosen label into height: in label mode through GetFeetAndcmUtils.getValue,
		// truncated to an int; otherwise the number itself, shown with " cm". height_u becomes
		// "cm" either way.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				String val = "" + (mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
				heightedit.setText(val);
				if (!kgValue.equals("kg")){
					height = (int)Float.parseFloat(GetFeetAndcmUtils.getValue(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())));
				}else{
					height = (int)Float.parseFloat(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
					heightedit.setText(val+" cm");
				}
				height_u = "cm";
			}
		});
	}

	/**
	 * When the kg_value string is "kg", the wheel runs 1 to 200 kg; otherwise 1 to 440 pounds. The
	 * shown unit label is the kg_value string in both modes.
	 */
	private void initWheelWeight(View view , ProfileForAdult profileForAdult) {

		AbWheelView mWheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
		AbWheelView mWheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
		final String kgValue = getString(R.string.kg_value);
		if (kgValue.equals("kg")){
			mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 200));
		}else{
			mWheelView1.setAdapter(new AbNumericWheelAdapter(1, 440));
		}
		mWheelView1.setCyclic(true);
		if(profileForAdult!=null){
			if (kgValue.equals("kg")){
				// Index is kg minus 1, e.g. 70 kg is index 69.
				mWheelView1.setCurrentItem(profileForAdult.getWeight()-1);
			}else{
				int weights = profileForAdult.getWeight();
				// The cache key is the stored kg value plus "-->lbs". It is written when the pound wheel is confirmed so
				// that a pound value the user picked comes back unchanged. Without it, 155 lbs
				// saves as 70 kg, and 70 kg converts back to 154 lbs.
				Object o = SPUtil.get(weights + "-->lbs", -1);
				int lbs = (Integer) o;
				if (lbs==-1)
				{
					// Without a cached value, pounds come from kg, e.g. 70 / 0.453592 = 154.32,
					// which rounds to 154; the result is then clamped to 1..440 so the index stays
					// in range.
					lbs = Math.round(Float.parseFloat(String.format(Locale.US, "%.4f", weights / 0.453592)));
				}
				if (lbs>440)
				{
					lbs=440;
				}
				if (lbs==0){
					lbs=1;
				}
				mWheelView1.setCurrentItem(lbs-1);
				weightedit.setText(lbs+" "+DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));
			}
		}else{
			if (kgValue.equals("kg")){
				mWheelView1.setCurrentItem(69);//70
			}else {
				// Without a profile the pound wheel starts at index 30, which is 31 lbs.
				mWheelView1.setCurrentItem(30);
			}
		}
		mWheelView1.setValueTextSize(35);
		mWheelView1.setLabelTextSize(35);
		mWheelView1.setLabelTextColor(0x80000000);//0x80000000

		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		List<String> weightunits = new ArrayList<String>();
		if (kgValue.equals("kg")){
			weightunits.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));
		}else{
			weightunits.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));
		}

		AbStringWheelAdapter unitAdapter = new AbStringWheelAdapter(weightunits);
		mWheelView2.setAdapter(unitAdapter);
		mWheelView2.setCyclic(false);
		if(kgValue.equals("kg")){
			mWheelView2.setCurrentItem(1);
		}else{
			mWheelView2.setCurrentItem(1);
		}

		mWheelView2.setValueTextSize(35);
		mWheelView2.setLabelTextSize(35);
		mWheelView2.setLabelTextColor(0x80000000);
		mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		Button okBtn = (Button) view.findViewById(R.id.okBtn);

		// OK shows the number with the unit label and stores weight. In pound mode it converts to
		// kg, e.g. 150 lbs gives 68.0388, formatted as "68.0" and rounded to 68, then caches
		// "68-->lbs" as 150. weight_u becomes "kg".
		okBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				String val = "" + (mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())) + " " + (mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem()));
				weightedit.setText(val);
				weight = Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
				if (!getString(R.string.kg_value).equals("kg")){
					weight = Math.round(Float.parseFloat(String.format(Locale.US, "%.1f", weight * 0.453592)));
					SPUtil.put(weight+"-->"+"lbs",Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())));
				}
				weight_u =  "kg";
			}
		});

	}


}
