/*
 * Shows and edits a baby profile (nickname, avatar, gender, birthday, height, weight and diaper
 * size), filling the fields from the current account's baby profile when one exists. Birthday,
 * height, weight and diaper size are picked on wheel pickers that live in separately inflated
 * views shown as dialogs. The pickers' focus and click handlers first dismiss open picker dialogs
 * before showing their own, and each picker's OK button writes the choice both into its field and
 * into a member that the save handler reads. The avatar flow chains activity results: camera or
 * gallery, then a square crop, then a JPEG saved to the user folder and passed to an upload
 * request. Saving posts a wait event and an update request, and the outcome comes back through the
 * EventBus subscriber tagged "information", which is registered only between onResume and onPause.
 */
package com.dravafen.fragment.baby.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenFile;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;
import com.zaldeto.utils.StringUtil;
import com.zaldeto.widget.WebCircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * CommonTitleFragment asks this class for a body view through getFragmentlistView and a title bar
 * through getMainTitle. Both share the picker views and the edited values kept in the fields
 * below.
 */
public class DravaFenBabyPersonFragment extends CommonTitleFragment{

	/* 请求识别码 */
	private static final int REQUEST_CODE_GALLERY = 0;
	/**
	 * Both the gallery (0) and camera (1) results go on to startPhotoZoom.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	/**
	 * The crop activity's result comes back under this code, carrying the cropped bitmap.
	 */
	private static final int REQUEST_CODE_ZOOM = 2;
	
	/**
	 * Starts from the profile's avatar URL and is replaced by the cropped bitmap once a crop
	 * returns.
	 */
	private WebCircleImageView mAvatar;
	
    /**
     * Picker content views, inflated once in getFragmentlistView and reused each time a picker
     * opens. Height and weight use the same two-wheel layout as separate instances, so each keeps
     * its own wheels and OK button.
     */
    private View brithView = null;
    private View heightView = null;
    private View weightView = null;
    private View diapersView = null;
	private TextView userinfo = null;
	private TextView info_error = null;
	private EditText edit_name = null;
	private EditText edit_brith = null;
    private EditText edit_height = null;
    private EditText edit_weight = null;
    private EditText edit_diapers = null;
    
    private ImageView msex = null;
    private ImageView fsex = null;
    /**
     * Holds "m" or "f", set by the gender icons and sent on save; it becomes "f" when no profile
     * exists.
     */
    private String sex = null;
    /**
     * Compared with the profile on save and sent in the update. It comes from the profile, from
     * today's date when there is no profile, or from the birthday picker's OK button.
     */
    private String mBirthday;
    /**
     * Whole-number values from the height and weight pickers. Without a profile they stay 0 until
     * a picker is confirmed, and the save handler replaces 0 with defaults.
     */
    private int height = 0;
    private int weight = 0;
    /**
     * mDiapers is label text placed before the size in the diaper field; mDiaperSize is the chosen
     * size that is compared and sent on save.
     */
    private String mDiapers;
    private String mDiaperSize;

    private ImageView arrow_left = null;
    private TextView mTextSave = null; 
    
    /**
     * Singletons taken when the fragment is constructed: the account request supplies the profile
     * and performs the update, and the Bluetooth proxy is used after a successful save.
     */
    private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
    private BleProxy mBleSendProxy =  BleProxy.getInstance();
                               
	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
	    
	    // Read before anything else because the diaper field's text is built from this label
	    // further down.
	    mDiapers = getResources().getString(R.string.info_baby_diapers_size);
		View view =  inflater.inflate(R.layout.fragment_baby_person, null);

		info_error = (TextView) view.findViewById(R.id.info_error);
		mAvatar = (WebCircleImageView) view.findViewById(R.id.portrait);
		userinfo = (TextView) view.findViewById(R.id.userinfo);
		edit_name = (EditText) view.findViewById(R.id.username);
		
		// Touching the bare body area closes the keyboard and any picker dialog; see
		// scollTouchListener.
		view.setOnTouchListener(scollTouchListener);
		
		// Stays null when there is no account or the account has no baby profile, and each prefill
		// block below checks for that.
		ProfileForBaby profileBaby = null;
		Account account = mAccountReq.getAccount();
        if (account != null) {
            profileBaby = account.getmProfileForBaby();
        }

        if(profileBaby!=null){
            // A parse failure is only printed, which leaves mBirthday null unless the birthday
            // picker's OK button sets it later.
            try {
                mBirthday = profileBaby.getBirthday(true);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sex = profileBaby.getGender();
            height = profileBaby.getHeight();
            weight = profileBaby.getWeight();
            mDiaperSize = profileBaby.getDiapers_size();
            mAvatar.setUrl(profileBaby.getAvatar_url());                   
            edit_name.setText(profileBaby.getNick());
        }
		// Shows the account label followed by the username stored in DataManager.
		userinfo.setText(DravaFenApplication.INSTANCE.getResources().getString(R.string.setting_account) + 
				                                                                 DataManager.getInstance().getUsername());
/************************************portrait**********************************/
		mAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Item 0 is the camera and item 1 is the album, so the handler below treats which
				// == 1 as the gallery and any other index as the camera.
				String[] strings = new String[2];
				strings[0] = getResources().getString(R.string.from_camera);
				strings[1] = getResources().getString(R.string.from_album);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setItems(strings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							// 从本地相册选取图片作为头像
							Intent intentFromGallery = new Intent( Intent.ACTION_PICK, 
									                               MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
							// The gallery pick returns a content Uri in the result data, which
							// onActivityResult hands to the cropper.
							startActivityForResult(intentFromGallery, REQUEST_CODE_GALLERY);
						} else {
							// 启动相机拍照
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera is told to write its photo to a fixed test.jpg in
							// external storage, and the camera branch of onActivityResult reads
							// that same path back.
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											Environment.getExternalStorageDirectory(),
											"test.jpg")));
							startActivityForResult(intentFromCapture,
									REQUEST_CODE_CAMERA);
						}
					}
				});
				builder.create().show();
			}
		});
/************************************EditText**********************************/
		edit_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus on the name closes open picker dialogs so the keyboard and a
				// picker are not up together. The picker views used here are assigned further down
				// in this method.
				if(hasFocus)
				{
    				if(brithView.getVisibility() == android.view.View.VISIBLE)
    				{
    				    AbDialogUtil.removeDialog(brithView.getContext());
    				}
    				if(weightView.getVisibility() == android.view.View.VISIBLE)
                    {
    				    AbDialogUtil.removeDialog(weightView.getContext());
                    }
    				if(heightView.getVisibility() == android.view.View.VISIBLE)
    				{
    				    AbDialogUtil.removeDialog(heightView.getContext());
    				}
    			}
				else
				{
				    // Losing focus hides the keyboard, because the other fields open pickers
				    // rather than taking text.
				    hideKeyboard();
				}
			}
		});
		
		edit_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the validation error that the save handler shows when it rejects
				// a name.
				info_error.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
        // Inflated without a parent so each can later be attached to a dialog by
        // AbDialogUtil.showFragment.
        brithView = inflater.inflate(R.layout.choose_three, null);
        heightView = inflater.inflate(R.layout.choose_two, null);
        weightView = inflater.inflate(R.layout.choose_two, null);
        diapersView = inflater.inflate(R.layout.choose_one, null);
		
		edit_brith = (EditText) view.findViewById(R.id.birthday);
		edit_height = (EditText) view.findViewById(R.id.height);
		edit_weight = (EditText) view.findViewById(R.id.weight);
		// TYPE_NULL keeps the soft keyboard from opening on these fields, so tapping or focusing
		// them opens a picker instead of text entry.
		edit_brith.setInputType(InputType.TYPE_NULL);
		edit_height.setInputType(InputType.TYPE_NULL);
		edit_weight.setInputType(InputType.TYPE_NULL);

        // The prefill shows the birth date parts joined by dashes, and the height and weight
        // followed by their unit strings. Without a profile these fields keep the layout's own
        // text.
        if (profileBaby != null) {
// brith
            edit_brith.setText(profileBaby.getBirth_year(true) + "-"
                    + profileBaby.getBirth_month(true) + "-"
                    + profileBaby.getBirth_day(true));
// height
            edit_height.setText(profileBaby.getHeight()
                    + " "
                    + DravaFenApplication.INSTANCE.getResources().getString(
                            R.string.limi_value));
// weight
            edit_weight.setText(profileBaby.getWeight()
                    + " "
                    + DravaFenApplication.INSTANCE.getResources().getString(
                            R.string.kg_value));
        }

/********************************diapers***************************************/		
		edit_diapers = (EditText) view.findViewById(R.id.edit_diapers_size);
		edit_diapers.setInputType(InputType.TYPE_NULL);
		
		// If mDiaperSize is still null here, initWheeldiapers, called later, picks a default size
		// and rewrites this text.
		edit_diapers.setText(mDiapers + mDiaperSize);
		// Both focus and click open the picker, because a tap on a field that already has focus
		// fires only a click, and the first tap on an unfocused field gives it focus without a
		// click.
		edit_diapers.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (edit_brith.getVisibility() == android.view.View.VISIBLE) {
                        AbDialogUtil.removeDialog(edit_brith.getContext());
                    }
                    if (heightView.getVisibility() == android.view.View.VISIBLE) {
                        AbDialogUtil.removeDialog(heightView.getContext());
                    }
                    if (weightView.getVisibility() == View.VISIBLE) {
                        AbDialogUtil.removeDialog(weightView.getContext());
                    }

                    // A view that already has a parent is already shown in a dialog; adding it to
                    // another one would throw IllegalStateException, so it is shown only when
                    // detached.
                    if (diapersView.getParent() == null) {
                        AbDialogUtil.showFragment(diapersView);
                    }
                }
            }
        });
		
		edit_diapers.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (edit_brith.getVisibility() == android.view.View.VISIBLE) {
                    AbDialogUtil.removeDialog(edit_brith.getContext());
                }
                if (heightView.getVisibility() == android.view.View.VISIBLE) {
                    AbDialogUtil.removeDialog(heightView.getContext());
                }
                if (weightView.getVisibility() == View.VISIBLE) {
                    AbDialogUtil.removeDialog(weightView.getContext());
                }
                if (diapersView.getParent() == null) {
                    AbDialogUtil.showFragment(diapersView);
                }
            }
        });
		
		
/*********************************brith***************************************/		
        edit_brith.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Also hides the keyboard, for example when focus moves here straight from the
                    // name field.
                    hideKeyboard();
                    if (heightView.getVisibility() == android.view.View.VISIBLE) {
                        AbDialogUtil.removeDialog(heightView.getContext());
                    }
                    if (weightView.getVisibility() == View.VISIBLE) {
                        AbDialogUtil.removeDialog(weightView.getContext());
                    }
                    if (diapersView.getVisibility() == View.VISIBLE) {
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    }

                    // The same parent check as the diaper picker keeps a second tap from showing
                    // the birthday view twice.
                    if (brithView.getParent() == null) {
                        AbDialogUtil.showFragment(brithView);
                    }
                }
            }
        });
		
        edit_brith.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (heightView.getVisibility() == android.view.View.VISIBLE) {
                    AbDialogUtil.removeDialog(heightView.getContext());
                }
                if (weightView.getVisibility() == View.VISIBLE) {
                    AbDialogUtil.removeDialog(weightView.getContext());
                }
                if (diapersView.getVisibility() == View.VISIBLE) {
                    AbDialogUtil.removeDialog(diapersView.getContext());
                }
                if (brithView.getParent() == null) {
                    AbDialogUtil.showFragment(brithView);
                }

            }
        });
/*********************************height***************************************/
		edit_height.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Mirrors the birthday handler: dismiss the other pickers, then show heightView if
				// it is not already attached.
				if(hasFocus)
				{
    				if(edit_brith.getVisibility() == android.view.View.VISIBLE)
    				{
    					AbDialogUtil.removeDialog(edit_brith.getContext());
    				}
    				if(weightView.getVisibility() == android.view.View.VISIBLE)
    				{
                        AbDialogUtil.removeDialog(weightView.getContext());
    				}
                    if (diapersView.getVisibility() == View.VISIBLE) {
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    }

    				if(heightView.getParent() == null)
    				{
    					AbDialogUtil.showFragment(heightView);
    				}
    			}
			}
		});
		edit_height.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if(edit_brith.getVisibility() == android.view.View.VISIBLE)
				{
					AbDialogUtil.removeDialog(edit_brith.getContext());
				}
				if(weightView.getVisibility() == android.view.View.VISIBLE)
				{
                    AbDialogUtil.removeDialog(weightView.getContext());
				}
                if (diapersView.getVisibility() == View.VISIBLE) {
                    AbDialogUtil.removeDialog(diapersView.getContext());
                }

				if(heightView.getParent() == null)
				{
					AbDialogUtil.showFragment(heightView);
				}
			
			}
		});
/*********************************weight***************************************/
		edit_weight.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same pattern for weight: dismiss the other pickers, then show weightView if it
				// is detached.
				if(hasFocus)
				{
    				if(edit_brith.getVisibility() == android.view.View.VISIBLE)
    				{
    					AbDialogUtil.removeDialog(edit_brith.getContext());
    				}
    				if(heightView.getVisibility() == android.view.View.VISIBLE)
    				{
    					AbDialogUtil.removeDialog(heightView.getContext());
    				}
                    if (diapersView.getVisibility() == View.VISIBLE) {
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    }
    				if(weightView.getParent() == null)
    				{
    					AbDialogUtil.showFragment(weightView);
    				}
    			}
			}
		});
		edit_weight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if(edit_brith.getVisibility() == android.view.View.VISIBLE)
				{
					AbDialogUtil.removeDialog(edit_brith.getContext());
				}
				if(heightView.getVisibility() == android.view.View.VISIBLE)
				{
                    AbDialogUtil.removeDialog(heightView.getContext());
				}
                if (diapersView.getVisibility() == View.VISIBLE) {
                    AbDialogUtil.removeDialog(diapersView.getContext());
                }

				if(weightView.getParent() == null)
				{
					AbDialogUtil.showFragment(weightView);
				}
			
			}
		});
		// These run after the fields are looked up, because the pickers' OK buttons write into
		// them. The diaper setup also runs after the diaper field's text is first set, so its
		// default text replaces a missing size.
		initWheelBrith(brithView, edit_brith, profileBaby);
		initWheelHeight(heightView, profileBaby);
		initWheelWeight(weightView, profileBaby);
		initWheeldiapers(diapersView);
/*********************************sex***************************************/
		msex = (ImageView) view.findViewById(R.id.sign_icon_male_selected);
		// Tapping an icon swaps both drawables, so one gender shows as selected, and stores the
		// matching code.
		msex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fsex.setImageResource(R.drawable.ic_girl_unselected);
				msex.setImageResource(R.drawable.ic_boy_selected);
				sex = "m";
			}
		});
		
		fsex = (ImageView) view.findViewById(R.id.sign_icon_female_selected);
		fsex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fsex.setImageResource(R.drawable.ic_girl_selected);
				msex.setImageResource(R.drawable.ic_boy_unselected);
				sex = "f";
			}
		});
		// The starting gender comes from isMale(); with no profile the female icon is selected and
		// sex defaults to "f".
		if(profileBaby!=null){
		    if(profileBaby.isMale()){
                fsex.setImageResource(R.drawable.ic_girl_unselected);
                msex.setImageResource(R.drawable.ic_boy_selected);
                sex = "m";
		    }else{
                fsex.setImageResource(R.drawable.ic_girl_selected);
                msex.setImageResource(R.drawable.ic_boy_unselected);
                sex = "f";
		    }
		}else{
            fsex.setImageResource(R.drawable.ic_girl_selected);
            msex.setImageResource(R.drawable.ic_boy_unselected);
            sex = "f";
		}
		return view;	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			// A gallery result is used whenever data is present; resultCode is not checked here.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case REQUEST_CODE_CAMERA:
			// A cancelled capture is skipped. On RESULT_OK the photo is read from the fixed file
			// the capture intent was told to write, not from the result data.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			try {
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg"));
				startPhotoZoom(imageUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The crop was requested with return-data, so the cropped bitmap arrives in the "data"
		// extra rather than as a file.
		case REQUEST_CODE_ZOOM:
			try {
				Bundle extras = data.getExtras();
				if (extras == null) {
					return;
				}
				Bitmap photo = (Bitmap) extras.get("data");
				mAvatar.setImageBitmap(photo);
				// The bitmap is written to disk and uploaded only when external storage is
				// mounted; otherwise it is only shown in the avatar view.
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { 
					DataManager manager = DataManager.getInstance();
	                String filenamestring = manager.getUsername();
					// The target path is the user folder built by DravaFenFile, keyed by the
					// stored username, followed by avatar.jpg.
					String filename = new DravaFenFile(5, "dravafen", filenamestring, "avatar.jpg").mFolderUserString + "/avatar.jpg";
					FileOutputStream b = new FileOutputStream(filename);
					// 100 is the highest JPEG quality setting; the stream is flushed and closed
					// before the path is handed to the upload.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, b);
					b.flush();
					b.close();
					 // Invokes the upload request's updateAvatar method by name, passing the saved
					 // file path.
					 DravaFenApplication.executeMethodOn(1,
					         RequestManager.getInstance().getmUploadReq(), "updateAvatar", filename);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        // Title bar with a back arrow, which closes without saving, and a save action.
        View view = inflater.inflate(R.layout.fragment_setting_person_title_layout, null);
        arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
        arrow_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTextSave = (TextView) view.findViewById(R.id.save);
        mTextSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard and the height, weight and birthday pickers before anything
                // is checked or sent.
                hideKeyboard();
                if(heightView.getVisibility() == android.view.View.VISIBLE)
                {
                    AbDialogUtil.removeDialog(heightView.getContext());
                }
                if(weightView.getVisibility() == android.view.View.VISIBLE)
                {
                    AbDialogUtil.removeDialog(weightView.getContext());
                }
                if(brithView.getVisibility() == android.view.View.VISIBLE)
                {
                    AbDialogUtil.removeDialog(brithView.getContext());
                }
                // Name validation comes first: a rejected name shows info_error and nothing is
                // sent. If there is no account, the handler does nothing after this check.
                if(!StringUtil.isRegular(edit_name.getText().toString()))
                {
                    info_error.setVisibility(View.VISIBLE);
                    return;
                }
                // The profile is read again at save time instead of reusing the one captured when
                // the view was built.
                ProfileForBaby profileBaby = null;
                Account account = mAccountReq.getAccount();
                if (account != null) {
                    profileBaby = account.getmProfileForBaby();
                    if (profileBaby != null) {
                        
                        try {
                            // When the nickname, birthday, height, weight, diaper size and gender
                            // all equal the stored profile, no request is made and the screen just
                            // closes. For example, changing only the weight from 5 to 6 sends an
                            // update.
                            if (edit_name.getText().toString()
                                    .equals(profileBaby.getNick())
                                    && profileBaby
                                            .getBirthday(true)
                                            .equalsIgnoreCase(mBirthday)
                                    && profileBaby.getHeight() == height
                                    && profileBaby.getWeight() == weight
                                    && mDiaperSize
                                            .equalsIgnoreCase(profileBaby.getDiapers_size())
                                    && sex.equals(profileBaby.getGender())
                            ) {
                                back();
                            } else {
                                // informationListener cancels this "wait" event when an account
                                // check result arrives.
                                EventBus.getDefault().post(
                                        AccountTag.WaitType.waitting, "wait");
                                mAccountReq
                                        .updatebabyProfile(DravaFenJson
                                                .getInfoBabyMap(edit_name
                                                        .getText().toString(),
                                                        sex, mBirthday, weight,
                                                        height, mDiaperSize));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a stored profile, a height or weight that no picker has set
                        // (still 0) is sent as 45 or 3 respectively; 45 is the lowest value on the
                        // height wheel.
                        EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");
                        mAccountReq
                                .updatebabyProfile(DravaFenJson.getInfoBabyMap(
                                        edit_name.getText().toString(), sex,
                                        mBirthday,
                                        weight == 0 ? 3 : weight,
                                        height == 0 ? 45 : height,
                                        mDiaperSize));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so "information" results posted while the screen is
        // paused do not reach informationListener.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also closes the keyboard and the height, weight and birthday picker dialogs.
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        if(heightView.getVisibility() == android.view.View.VISIBLE)
        {
            AbDialogUtil.removeDialog(heightView.getContext());
        }
        if(weightView.getVisibility() == android.view.View.VISIBLE)
        {
            AbDialogUtil.removeDialog(weightView.getContext());
        }
        if(brithView.getVisibility() == android.view.View.VISIBLE)
        {
            AbDialogUtil.removeDialog(brithView.getContext());
        }
    }
	
    /**
     * Handles AccountCheck values posted with the "information" tag, and always cancels the wait
     * event first, whatever the result.
     */
    @Subscriber(tag = "information")
    private void informationListener(AccountTag.AccountCheck accountCheck) 
    {
        EventBus.getDefault().post(AccountTag.WaitType.cancel_waitting, "wait");
        if(accountCheck == AccountTag.AccountCheck.success)
        {
            // On success, calls startLeaningdata on the Bluetooth proxy only when it reports
            // paired, then closes the screen.
            if(mBleSendProxy.isPaired())
            {
                mBleSendProxy.startLeaningdata();
            }
            back();
        }
        else if(accountCheck == AccountTag.AccountCheck.other)
        {
            // "other" shows the same error text as a rejected name, and "fail" shows a network
            // toast; any other value only cancels the wait.
            info_error.setVisibility(View.VISIBLE);
        }
        else if(accountCheck == AccountTag.AccountCheck.fail)
        {
            ToastUtil.showCenter(R.string.check_network);
        }
    }
    
    /**
     * Set on the body's root view. Only ACTION_DOWN is consumed, after closing the keyboard and
     * all four picker dialogs.
     */
    private View.OnTouchListener scollTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    hideKeyboard();
                    if(brithView.getVisibility() == android.view.View.VISIBLE)
                    {
                        AbDialogUtil.removeDialog(brithView.getContext());
                    }
                    if(weightView.getVisibility() ==android.view.View.VISIBLE)
                    {
                        AbDialogUtil.removeDialog(weightView.getContext());
                    }
                    if(heightView.getVisibility() == android.view.View.VISIBLE)
                    {
                        AbDialogUtil.removeDialog(heightView.getContext());
                    }
                    if(diapersView.getVisibility() == android.view.View.VISIBLE)
                    {
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    }
                    return true;//返回true意味着这里的事件已经被处理，系统其他层不用理会该事件，所以事件停止继续传递给内部的子组件。
                default:
                    return false;//返回false意味着这里的事件不被自己处理，系统其他层要对该事件进行处理，所以事件继续向内部的子组件传递。
            }
            
        }        
    
    };
    
    /**
     * Needs the fragment to be attached, since getActivity() supplies both the service and the
     * focused view. With nothing focused there is no window token, and nothing is hidden.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Closes the keyboard and pickers before delegating to the host's onBackPressed. The cast
     * means the host must be a DravaFenCommonTabActivity, or a ClassCastException is thrown.
     */
    private void back() {
        hideKeyboard();
        if(heightView.getVisibility() == android.view.View.VISIBLE)
        {
            AbDialogUtil.removeDialog(heightView.getContext());
        }
        if(weightView.getVisibility() ==android.view.View.VISIBLE)
        {
            AbDialogUtil.removeDialog(weightView.getContext());
        }
        if(brithView.getVisibility() == android.view.View.VISIBLE)
        {
            AbDialogUtil.removeDialog(brithView.getContext());
        }
        ((DravaFenCommonTabActivity)getActivity()).onBackPressed();
    }
    
    /**
     * Sets up the three date wheels on the birthday view; the click listener set at the end writes
     * the picked date back to both mBirthday and the field.
     */
    private void initWheelBrith(View view, final TextView birthdayEdit, ProfileForBaby baby) {
        final AbWheelView mWheelViewY = (AbWheelView) view.findViewById(R.id.wheelView1);
        final AbWheelView mWheelViewM = (AbWheelView) view.findViewById(R.id.wheelView2);
        final AbWheelView mWheelViewD = (AbWheelView) view.findViewById(R.id.wheelView3);
        Button button = (Button) view.findViewById(R.id.okBtn);
        mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        
        Calendar cal = Calendar.getInstance();

        // With a profile the wheels start on its birth date. Otherwise they start on today, and
        // mBirthday is set to today's date so a save without touching the picker still sends a
        // birthday.
        if (baby != null) {
			AbWheelUtil.initWheelDatePicker(null, 
					birthdayEdit, mWheelViewY, mWheelViewM,
										mWheelViewD, button, button, baby.getBirth_year(true), baby.getBirth_month(true), 
										baby.getBirth_day(true),cal.get(Calendar.YEAR) - 2, 2, false);
        } else {
        	
            mBirthday = TimeZoneUtils.convertyymmddToString2(cal.get(Calendar.YEAR),
                    (cal.get(Calendar.MONTH) + 1),cal.get(Calendar.DATE));

            AbWheelUtil.initWheelDatePicker(null, birthdayEdit, mWheelViewY,
                    mWheelViewM, mWheelViewD, button, button,
                    cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                    cal.get(Calendar.DATE), cal.get(Calendar.YEAR) - 2, 2,
                    false);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());
                // Each wheel's item text is parsed back to an int so the date can be rebuilt with
                // two-digit month and day; for example, month item "3" and day item "7" give
                // "-03-07".
                int yIndex = mWheelViewY.getCurrentItem();
                int mIndex = mWheelViewM.getCurrentItem();
                int dIndex = mWheelViewD.getCurrentItem();
                mBirthday = String.format("%d-%02d-%02d",
                        Integer.parseInt(mWheelViewY.getAdapter().getItem(
                                yIndex)),
                        Integer.parseInt(mWheelViewM.getAdapter().getItem(
                                mIndex)),
                        Integer.parseInt(mWheelViewD.getAdapter().getItem(
                                dIndex)));
                edit_brith.setText(mBirthday);
            }
        });
	}

	/**
	 * The height wheel's values start at 45, and the item index is height minus 45, so a stored
	 * height of 60 selects index 15. The second wheel only shows the unit string.
	 */
	private void initWheelHeight(View view, ProfileForBaby profileBaby) {
		final AbWheelView mWheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
		mWheelView1.setAdapter(new AbNumericWheelAdapter(45, 90));
		mWheelView1.setCyclic(true);
		if(profileBaby != null)
		{
			mWheelView1.setCurrentItem(profileBaby.getHeight() - 45);
		}
		else 
		{
			mWheelView1.setCurrentItem(68);
		}
		mWheelView1.setValueTextSize(35);
		mWheelView1.setLabelTextSize(35);
		mWheelView1.setLabelTextColor(Integer.MIN_VALUE);
		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		final AbWheelView mWheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
		List<String> list = new ArrayList<String>();
		list.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.limi_value));
		mWheelView2.setAdapter(new AbStringWheelAdapter(list));
		mWheelView2.setCyclic(false);
		mWheelView2.setCurrentItem(1);
		mWheelView2.setValueTextSize(35);
		mWheelView2.setLabelTextSize(35);
		mWheelView2.setLabelTextColor(Integer.MIN_VALUE);
		mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		
		Button button = (Button) view.findViewById(R.id.okBtn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				String show_str = mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()) + " " + mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
				edit_height.setText(show_str);
				// Only the number is kept in height. For example, item "60" gives field text "60 "
				// plus the unit, and height 60.
				height = Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
			}
		});
	}
	
	/**
	 * Same layout and flow as height, for weight. The values start at 2 and the index is weight
	 * minus 2, so the default index 7 selects 9 when no profile is stored.
	 */
	private void initWheelWeight(View view, ProfileForBaby profileBaby) 
	{
		final AbWheelView mWheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
		mWheelView1.setAdapter(new AbNumericWheelAdapter(2, 15));
		mWheelView1.setCyclic(true);
		if(profileBaby != null)
		{
			mWheelView1.setCurrentItem(profileBaby.getWeight() - 2);
		}
		else 
		{
			mWheelView1.setCurrentItem(7);
		}
		mWheelView1.setValueTextSize(35);
		mWheelView1.setLabelTextSize(35);
		mWheelView1.setLabelTextColor(Integer.MIN_VALUE);
		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		final AbWheelView mWheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
		List<String> list = new ArrayList<String>();
		list.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));
		mWheelView2.setAdapter(new AbStringWheelAdapter(list));
		mWheelView2.setCyclic(false);
		mWheelView2.setCurrentItem(1);
		mWheelView2.setValueTextSize(35);
		mWheelView2.setLabelTextSize(35);
		mWheelView2.setLabelTextColor(Integer.MIN_VALUE);
		mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		
		Button button = (Button) view.findViewById(R.id.okBtn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				String show_str = mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()) + " " + mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
				edit_weight.setText(show_str);
				// Keeps only the numeric item, which is what the save handler compares and sends.
				weight = Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
			}
		});
	}
	
	/**
	 * Single-wheel diaper size picker filled from the info_baby_diaper_sizes array. When no size
	 * is stored, it takes the wheel's current item as the default and writes it into the field.
	 */
	private void initWheeldiapers(View view)
	{
		final AbWheelView mWheelView2 = (AbWheelView) view.findViewById(R.id.wheelView1);
		String[] diaperSizesResource = 
		        DravaFenApplication.INSTANCE.getResources().getStringArray(R.array.info_baby_diaper_sizes);
		List<String> list = Arrays.asList(diaperSizesResource);
		mWheelView2.setAdapter(new AbStringWheelAdapter(list));
		mWheelView2.setCyclic(false);
		mWheelView2.setCurrentItem(1);
		if (mDiaperSize == null) {
			mDiaperSize = mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
			edit_diapers.setText(mDiapers + mDiaperSize);
		}
		mWheelView2.setValueTextSize(35);
		mWheelView2.setLabelTextSize(35);
		mWheelView2.setLabelTextColor(Integer.MIN_VALUE);
		mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		
		Button button = (Button) view.findViewById(R.id.okBtn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				// Updates both the member and the field text, since save compares and sends
				// mDiaperSize.
				mDiaperSize = mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
				String show_str = mDiapers + mDiaperSize;
				edit_diapers.setText(show_str);
			}
		});
	}		

	/**
	 * Launches a crop activity for the given image Uri; its result comes back to onActivityResult
	 * under REQUEST_CODE_ZOOM.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX and aspectY of 1 fix a square crop box, and outputX and outputY scale the result
		// to 150 by 150 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// return-data asks for the cropped bitmap inside the result Intent, which the zoom branch
		// reads from its "data" extra.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_ZOOM);
	}
}
