/*
 * Shows one day's sport detail: a SportView chart plus a grid of per-type sums that is rebuilt in
 * code on every refresh. As in the sit fragment, the fragment registers with the sport detail data
 * from ServerTransaction in onStart and unregisters in onStop, and it reacts only to callbacks
 * whose pos equals mPos. On success or on a nonzero error type, refreshSport computes the cell's
 * detail, feeds the chart and rebuilds ll_sport. Three or fewer sums share one row; more are split
 * into rows of three with dividers between them. Error type 0 only sets the server message text.
 */
package com.dravafen.fragment.me.detail;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.customview.SportView;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SportDetailObserver;
import com.dravafen.app.model.SportTypeSum;
import com.dravafen.app.server.SportCellReq;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.CommonTitleFragment;

public class DravaFenSportChartFragment extends CommonTitleFragment implements
        SportDetailObserver {

    private LinearLayout mLinearLoad;

    private TextView mTextViewServer;

    /**
     * Chart whose height is set to 70% of the screen width in getFragmentlistView.
     */
    private SportView mSportView;

    /**
     * Holds the runtime-built rows of sport sums; refreshSport empties it before each rebuild.
     */
    private LinearLayout ll_sport;

    /**
     * Colour of the value text, also passed to getAccurateCalorie for the span.
     */
    private int mColor;

    /**
     * Colour of the sport type titles.
     */
    private int mNormalColor;

    private int mFontLargentSize;

    /**
     * Base pixel text size for both titles and values; values get the larger size through their
     * span.
     */
    private int mFontNomalSize;

    /**
     * Both dividers are shown only when there is at least one sum.
     */
    private ImageView imgv_divider1;

    private ImageView imgv_divider2;

    /**
     * Body content made visible by either data callback, which also hides the loading spinner.
     */
    private LinearLayout mlinearContent;

    private ServerTransaction mServerTransaction = ServerTransaction
            .getInstance();

    private static final int MSG_REFRESH_SPORT = 1;
    public static final String ARG_KEY = "POS";
    /**
     * Day position this fragment shows; callbacks for other positions are ignored.
     */
    private int mPos = Integer.MAX_VALUE - 1;

    /**
     * Handler() binds to the constructing thread's looper; MSG_REFRESH_SPORT makes it run
     * refreshSport there.
     */
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SPORT:
                    refreshSport();
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected View getFragmentlistView( LayoutInflater inflater,
             Bundle savedInstanceState) {
        // Inflates the layout, caches colours and text sizes for the rows built at runtime, and
        // reads mPos from the arguments. Registration for sport data happens in onStart.
        View myFragmentView = inflater.inflate(R.layout.fragment_sport_detail,
                null);

        ll_sport = (LinearLayout) myFragmentView.findViewById(R.id.ll_sport);
        mlinearContent = (LinearLayout) myFragmentView
                .findViewById(R.id.ll_content);
        mLinearLoad = (LinearLayout) myFragmentView.findViewById(R.id.ll_load);
        View imgv_loading = myFragmentView
                .findViewById(R.id.imgv_loading);
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_all_time));
        mTextViewServer = (TextView) myFragmentView
                .findViewById(R.id.tv_report_server);
        imgv_divider1 = (ImageView) myFragmentView
                .findViewById(R.id.imgv_divider1);
        imgv_divider2 = (ImageView) myFragmentView
                .findViewById(R.id.imgv_divider2);
        mSportView = (SportView) myFragmentView.findViewById(R.id.sportview);
        Resources resurs = getResources();
        mColor = resurs.getColor(R.color.sense_white3);
        mNormalColor = resurs.getColor(R.color.sense_white12);
        mFontLargentSize = resurs.getDimensionPixelSize(R.dimen.font_largest);
        mFontNomalSize = resurs.getDimensionPixelSize(R.dimen.font_normal);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSportView
                .getLayoutParams();
        // Height follows the screen width: for example, ScreenW 1080 gives 756 px.
        layoutParams.height = (int) (ScreenConfig.ScreenW * 0.7);
        mSportView.setLayoutParams(layoutParams);

        Bundle data = getArguments();
        if (data != null) {
            // Falls back to 0 here but to Integer.MAX_VALUE - 1 in getMainTitle, so a missing key
            // leaves mPos as set by whichever hook runs last.
            mPos = data.getInt(ARG_KEY, 0);
        }
        return myFragmentView;
    }

    @Override
    protected View getMainTitle( LayoutInflater inflater) {
        View titleGroup = inflater.inflate(R.layout.fragment_chat_title_layout,
                null);
        ImageView imageViewReturn = (ImageView) titleGroup
                .findViewById(R.id.arrow_left);
        imageViewReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( android.view.View v) {
                // Back arrow pops the host activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        TextView mTextViewTitle = (TextView) titleGroup
                .findViewById(R.id.dravafen_title);
        Bundle data = getArguments();
        if (data != null) {
            mPos = data.getInt(ARG_KEY, Integer.MAX_VALUE - 1);
            // Day offset for the title: pos Integer.MAX_VALUE - 1 gives 0, and pos
            // Integer.MAX_VALUE - 4 gives 3.
            int lastday = Integer.MAX_VALUE - 1 - mPos;
            mTextViewTitle.setText(TimeZoneUtils.getlastdayTime(lastday,
                    TimeZoneUtils.DravaFenDateFormate.SDF1, true));
        }
        return titleGroup;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Callbacks arrive only between onStart and onStop, where the matching unregister happens.
        mServerTransaction.getmSportDetailData().registerObservers(DravaFenSportChartFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mServerTransaction.getmSportDetailData().UnregisterObservers(this);
        // Drops any queued refresh so the views are not rebuilt after stop.
        mLocalHandler.removeMessages(MSG_REFRESH_SPORT);
    }

    @Override
    public void fetchDataSuccess(final int pos) {

        // The sport data object serves every day position, so notifications for other days are
        // skipped.
        if (pos == mPos) {
            mlinearContent.setVisibility(View.VISIBLE);
            mLinearLoad.setVisibility(View.GONE);
            mTextViewServer.setVisibility(View.GONE);
            refreshSport();
        }
    }

    @Override
    public void reportServerError(final int pos, final int errorType,
            final String errorReason) {
        // Error type 0 sets the server error text on mTextViewServer without changing its
        // visibility. Any other type hides the message and still draws whatever the cell holds.
        if (pos == mPos) {
            mlinearContent.setVisibility(View.VISIBLE);
            mLinearLoad.setVisibility(View.GONE);
            if (errorType == 0) {
                mTextViewServer.setText(R.string.server_error);
            } else {
                mTextViewServer.setVisibility(View.GONE);
                refreshSport();
            }
        }
    }

    private void refreshSport() {
        // Gets the cell for mPos from the shared sport data; a cell is expected to exist for that
        // position.
        SportCellReq SportCellReq = mServerTransaction.getmSportDetailData()
                .getThCell(mPos);
        // computeSportDetail runs on the cell before its interval info, Y axis values and maximum
        // are handed to the chart.
        SportCellReq.computeSportDetail();
        mSportView.initData(SportCellReq.getmSportIntervalInfo(),
                SportCellReq.getmAxisY(), SportCellReq.getmMaxCal());
        mSportView.invalidate();
        SparseArray<SportTypeSum> mSportSums = SportCellReq
                .getmSumSparseArray();
        // Each entry of the SparseArray becomes one title/value cell in the grid below the chart.
        int size = mSportSums.size();
        if (size > 0) {
            imgv_divider1.setVisibility(View.VISIBLE);
            imgv_divider2.setVisibility(View.VISIBLE);
            ll_sport.setVisibility(View.VISIBLE);
            // Removing the old rows first keeps repeated refreshes from appending duplicate cells.
            ll_sport.removeAllViews();
            // Exactly three sums still use the single-row branch below. Four or more wrap: for
            // five, indices 0–2 fill the first row and 3–4 a second row, where each of the two
            // cells takes half the width.
            if (size > 3) {
                // three sport entries per row, rows separated by a divider
                LinearLayout linearLayout = null;
                for (int position = 0; position < size; position++) {
                    // A new row starts at every index that is a multiple of 3. Every row after the
                    // first gets a divider above it, and because params is reassigned, that row is
                    // also added with the divider's 8 dp top and bottom margins.
                    if ((position % 3) == 0) {
                        linearLayout = new LinearLayout(getActivity());
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        if (position > 0) {
                            ImageView imageView = new ImageView(getActivity());
                            imageView
                                    .setBackgroundResource(R.drawable.list_divider);
                            params = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            params.topMargin = (int) (8 * ScreenConfig.ScreenDesity);
                            params.bottomMargin = (int) (8 * ScreenConfig.ScreenDesity);
                            ll_sport.addView(imageView, params);
                        }
                        ll_sport.addView(linearLayout, params);
                    }

                    // valueAt walks the SparseArray in ascending key order, so cells appear sorted
                    // by key.
                    SportTypeSum sportSum = mSportSums.valueAt(position);
                    LinearLayout insideLayout = new LinearLayout(getActivity());
                    insideLayout.setOrientation(LinearLayout.VERTICAL);

                    // Zero width with weight 1 makes the cells in a row split its width equally.
                    LinearLayout.LayoutParams insideParam = new LinearLayout.LayoutParams(
                            0, LayoutParams.WRAP_CONTENT);
                    insideParam.weight = 1.0f;
                    linearLayout.addView(insideLayout, insideParam);

                    TextView sportTitle = new TextView(getActivity());
                    sportTitle.setTextColor(mNormalColor);
                    sportTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mFontNomalSize);

                    TextView sportData = new TextView(getActivity());
                    sportData.setTextColor(mColor);
                    sportData.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mFontNomalSize);

                    // Maps the sum's type byte to a title string; a type not listed here leaves
                    // the title empty.
                    if (sportSum.type == (byte) 3) {
                        sportTitle.setText(R.string.sport_detail_walk_desc);
                    } else if (sportSum.type == (byte) 4) {
                        sportTitle.setText(R.string.sport_detail_run_desc);
                    } else if (sportSum.type == (byte) 7) {
                        sportTitle.setText(R.string.sport_detail_climp_desc);
                    } else if (sportSum.type == (byte) 16) {
                        sportTitle.setText(R.string.sport_detail_hwalk_desc);
                    } else if (sportSum.type == (byte) 21) {
                        sportTitle.setText(R.string.sport_detail_jogging_desc);
                    } else if (sportSum.type == (byte) 11) {
                        sportTitle.setText(R.string.sport_detail_rope_jump_desc);
                    } else if (sportSum.type == (byte) 17) {
                        sportTitle.setText(R.string.jumpjacks_title);
                    } else if (sportSum.type == (byte) 20) {
                        sportTitle.setText(R.string.plank_title);
                    }else if (sportSum.type == (byte) 18) {
                        sportTitle.setText(R.string.pullups_title);
                    } else if (sportSum.type == (byte) 12) {
                        sportTitle.setText(R.string.pushups_title);
                    } else if (sportSum.type == (byte) 13) {
                        sportTitle.setText(R.string.crunch_title);
                    } else if (sportSum.type == (byte) 19) {
                        sportTitle.setText(R.string.squat_title);
                    }

                    // The value text is a span from getAccurateCalorie built from mSum in mColor
                    // at the largest font size.
                    sportData.setText(SpannableResources.getAccurateCalorie(
                            sportSum.mSum, mColor, mFontLargentSize, false));
                    LinearLayout.LayoutParams sportTitleParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    sportTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
                    insideLayout.addView(sportTitle, sportTitleParams);
                    LinearLayout.LayoutParams sportDataParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // Margin in dp converted to px: density 2.0 gives 16 px between title and
                    // value.
                    sportDataParams.topMargin = (int) (8 * ScreenConfig.ScreenDesity);
                    sportDataParams.gravity = Gravity.CENTER_HORIZONTAL;
                    insideLayout.addView(sportData, sportDataParams);
                }
            } else {
                // Three or fewer sums: one row with no divider, so each cell gets 1/n of the width
                // (for example, two sums give halves).
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ll_sport.addView(linearLayout, params);
                for (int position = 0; position < size; position++) {
                    SportTypeSum sportSum = mSportSums.valueAt(position);
                    LinearLayout insideLayout = new LinearLayout(getActivity());
                    insideLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams insideParam = new LinearLayout.LayoutParams(
                            0, LayoutParams.WRAP_CONTENT);
                    insideParam.weight = 1.0f;
                    linearLayout.addView(insideLayout, insideParam);

                    TextView sportTitle = new TextView(getActivity());
                    sportTitle.setTextColor(mNormalColor);
                    sportTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mFontNomalSize);

                    TextView sportData = new TextView(getActivity());
                    sportData.setTextColor(mColor);
                    sportData.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mFontNomalSize);

                    // Same type-to-title mapping as in the multi-row branch.
                    if (sportSum.type == (byte) 3) {
                        sportTitle.setText(R.string.sport_detail_walk_desc);
                    } else if (sportSum.type == (byte) 4) {
                        sportTitle.setText(R.string.sport_detail_run_desc);
                    } else if (sportSum.type == (byte) 7) {
                        sportTitle.setText(R.string.sport_detail_climp_desc);
                    } else if (sportSum.type == (byte) 16) {
                        sportTitle.setText(R.string.sport_detail_hwalk_desc);
                    } else if (sportSum.type == (byte) 21) {
                        sportTitle.setText(R.string.sport_detail_jogging_desc);
                    } else if (sportSum.type == (byte) 11) {
                        sportTitle.setText(R.string.sport_detail_rope_jump_desc);
                    } else if (sportSum.type == (byte) 17) {
                        sportTitle.setText(R.string.jumpjacks_title);
                    } else if (sportSum.type == (byte) 20) {
                        sportTitle.setText(R.string.plank_title);
                    }else if (sportSum.type == (byte) 18) {
                        sportTitle.setText(R.string.pullups_title);
                    } else if (sportSum.type == (byte) 12) {
                        sportTitle.setText(R.string.pushups_title);
                    } else if (sportSum.type == (byte) 13) {
                        sportTitle.setText(R.string.crunch_title);
                    } else if (sportSum.type == (byte) 19) {
                        sportTitle.setText(R.string.squat_title);
                    }

                    // Value span built the same way as in the multi-row branch.
                    sportData.setText(SpannableResources.getAccurateCalorie(
                            sportSum.mSum, mColor, mFontLargentSize, false));
                    LinearLayout.LayoutParams sportTitleParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    sportTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
                    insideLayout.addView(sportTitle, sportTitleParams);
                    LinearLayout.LayoutParams sportDataParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    sportDataParams.topMargin = (int) (8 * ScreenConfig.ScreenDesity);
                    sportDataParams.gravity = Gravity.CENTER_HORIZONTAL;
                    insideLayout.addView(sportData, sportDataParams);
                }
            }
        } else {
            // No sums: the grid and both dividers are hidden, leaving only the chart.
            ll_sport.setVisibility(View.GONE);
            imgv_divider1.setVisibility(View.GONE);
            imgv_divider2.setVisibility(View.GONE);
        }
    }

}
