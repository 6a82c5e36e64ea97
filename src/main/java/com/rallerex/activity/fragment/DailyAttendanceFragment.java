/*
 * Shows the current month as a seven-column calendar grid, marks the days the user has signed,
 * lets the user sign today and claim awards for 3, 7, 15 and 28 signed days. The signed list comes
 * from the cache or, when it is absent, from a request whose result arrives as a
 * DAILY_SIGN_LIST_RESULT event. setSignedListResult turns that list into grid positions, a
 * signed-day count and button states. Signing and claiming both go through a SignAuthDialog.
 * mIsDailySign is set before the dialog opens and tells onAuthCodeConfirmed whether to complete
 * the sign mission or request the award. After a claim or a sign, the list is requested again so
 * the grid and buttons follow.
 */
package com.rallerex.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.SignAuthDialog;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.model.SignListResult;
import com.xiuba.lib.ui.BaseFragment;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The OnClickListener role serves only the four award buttons; calendar cells get their own
 * anonymous listener in the adapter.
 */
public class DailyAttendanceFragment extends BaseFragment implements OnClickListener, DataChangeListener {
    public static final String TAG = "DailyAttendanceFragment";
    private GridView mGridView;
    /**
     * Cell texts in grid order: the string-array entries first, then blank cells before day 1, the
     * day numbers, then blanks that fill the last row to seven.
     */
    private List<String> mDailyList = new ArrayList<String>();
    /**
     * True when the auth dialog was opened to sign today, false when it was opened to claim an
     * award; onAuthCodeConfirmed reads it to pick the action.
     */
    private boolean mIsDailySign;//签到or领取奖励
    /**
     * Counts every entry of the signed list, not a run of consecutive days; it is compared against
     * 3, 7, 15 and 28 to show and allow the award buttons.
     */
    private int mSignDayTotal;//签到天数个数
    /**
     * Holds the request code 1 to 4 matching the 3, 7, 15 and 28-day buttons; it is sent in the
     * award URL and read again on success to mark that button.
     */
    private int mAwardType;//领取奖励类型，3天，7天，15天，28天
    /**
     * Holds grid positions, as indexes into mDailyList, rather than day numbers, so the adapter
     * can compare them with position directly.
     */
    private List<Integer> mSignDayList = new ArrayList<Integer>();//签到天集合
    /**
     * One-shot request from setSignDirectEnable: the next time a signed list is applied, the sign
     * dialog opens and the flag is cleared.
     */
    private boolean mIsSignDirect = false;//直接签到


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the child views are looked up through getView() in
        // onActivityCreated.
        return inflater.inflate(R.layout.daily_attendance,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.id_get_sign3day_award_btn).setOnClickListener(this);
        getView().findViewById(R.id.id_get_sign7day_award_btn).setOnClickListener(this);
        getView().findViewById(R.id.id_get_sign15day_award_btn).setOnClickListener(this);
        getView().findViewById(R.id.id_get_sign28day_award_btn).setOnClickListener(this);

        // The resource array fills the first grid cells, and the adapter styles positions 0 to 6
        // as the header row.
        String[] arrays = getResources().getStringArray(R.array.array_daily_attendance_value_text);
        // A view made again (the fragment kept) starts the grid afresh.
        mDailyList.clear();
        mDailyList.addAll(Arrays.asList(arrays));
        mGridView = (GridView) getView().findViewById(R.id.id_daily_attendance_gridview);
        // Must run after the array is added, because its trailing-blank count is based on the
        // list's size so far.
        initDailyData();
        mGridView.setAdapter(mAdapter);
        // Mission id passed to completeMission when the dialog's code is confirmed with
        // mIsDailySign true.
        mCurMissionId = "sign_daily";
        // Fills the grid and buttons at once if a list is cached, otherwise asks the server for
        // one.
        getSignedListResult();
        DataCenter.getInstance().register(DataEvent.DAILY_SIGN_LIST_RESULT, this);
    }

    private void getSignedListResult(){
        if(CacheUtils.getInstance().contains("day_signed_list_key")){
            SignListResult signResult = (SignListResult) CacheUtils.getInstance().get("day_signed_list_key");
            setSignedListResult(signResult);
        }else {
            // The response is handled in onDataChanged, which reads the same day_signed_list_key.
            requestSignList();
        }
    }

    private void requestSignList(){
        // Sends whatever the cache holds under AccessToken; the list comes back later as a
        // DAILY_SIGN_LIST_RESULT event.
        String access = (String) CacheUtils.getInstance().get("AccessToken");
        ActivityRefresher.requestSignList(access);
    }

    //当期第一天，星期几，一号在星期几
    private int getDayOfWeek(){
        // Returns Calendar's day of week for the 1st of the current month, 1 for Sunday through 7
        // for Saturday, so the value minus one is the number of blank cells before day 1.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return weekday;
    }
    //日历格子
    private void initDailyData(){
        //前几天的空格子
        for (int i = 0; i < getDayOfWeek()-1; i++) {
            // Worked example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and three blanks are
            // added, which puts day 1 in the fourth column when the list so far fills whole rows.
            mDailyList.add("");
        }
        //当月一号到最大天
        for (int i = 1; i<=Calendar.getInstance().getActualMaximum(Calendar.DATE); i++) {
            // getActualMaximum gives the month's real length, so 28 to 31 day cells are added.
            mDailyList.add(""+i);
        }
        //后空格子
        int remain = mDailyList.size()%7==0?0:7-mDailyList.size()%7;
        for (int i = 0; i < remain; i++) {
            mDailyList.add("");
        }
    }
    //当月天数的条目
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder holder = null;
            // A newly inflated cell keeps its DayViewHolder as the tag, so recycled cells skip the
            // findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_daily_attendance_item, null);
                holder = new DayViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DayViewHolder) convertView.getTag();
            }
            // Text, colors, click listener and background are all reset first, because a recycled
            // view still carries the state of the cell it showed last.
            holder.dayOfMonthText.setText(mDailyList.get(position));
            holder.dayOfMonthText.setTextColor(Color.parseColor("#ff999999"));
            convertView.setOnClickListener(null);
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The first seven positions form the header row: text centered, sign label hidden,
            // grey background and a top border.
            if (position<7) {//表格第一排
                holder.signItemText.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.dayOfMonthText.setLayoutParams(params);
                convertView.setBackgroundColor(Color.parseColor("#ffefefef"));
                holder.signItemTopLine.setVisibility(View.VISIBLE);
            } else {
                // Day and blank cells put the number at the top and keep the label view visible
                // below it.
                holder.signItemText.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.dayOfMonthText.setLayoutParams(params);
                convertView.setBackgroundColor(Color.parseColor("#ffffffff"));
                holder.signItemTopLine.setVisibility(View.INVISIBLE);
            }
            // The right border is hidden for positions 0 to 5 and shown from position 6 on; the
            // left border shows only in the first column, where position % 7 == 0.
            holder.signItemRightLine.setVisibility(position+1<7?View.INVISIBLE:View.VISIBLE);
            holder.signItemLeftLine.setVisibility(position%7==0?View.VISIBLE:View.INVISIBLE);
            // Cleared so a recycled cell does not keep a previous 已签 or 签到 label, which the today
            // check below reads.
            holder.signItemText.setText("");
            //签到天
            for (int i = 0; i < mSignDayList.size(); i++) {
                // Position 0 is never marked, and a -1 stored for an unmatched day never equals a
                // position.
                if(position!=0 && position==mSignDayList.get(i)){
                    convertView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                    holder.signItemText.setText("已签");
                    holder.signItemText.setTextColor(Color.parseColor("#ff999999"));
                }
            }
            //今天
            try {
                // Integer.valueOf throws for blank cells and any non-numeric text, so only numeric
                // cells reach the comparison and the rest keep their plain look. Today's cell
                // becomes the red sign button only while it does not already carry the 已签 label
                // set just above.
                if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)==Integer.valueOf(mDailyList.get(position))
                        && !"已签".equals(holder.signItemText.getText())){
                    convertView.setBackgroundResource(R.drawable.xml_daily_red_btn);
                    // Padding is reset after the drawable background is set, since
                    // setBackgroundResource can apply the drawable's own padding.
                    convertView.setPadding(0, 0, 0, 0);
                    holder.signItemText.setText("签到");
                    holder.signItemText.setTextColor(Color.WHITE);
                    holder.dayOfMonthText.setTextColor(Color.WHITE);
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before the dialog opens so onAuthCodeConfirmed completes the
                            // sign mission instead of claiming an award.
                            mIsDailySign = true;
                            new SignAuthDialog(getActivity(), DailyAttendanceFragment.this).show();
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public long getItemId(int arg0) {
            // The grid uses only getView and getCount, so no real item or id is provided.
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public int getCount() {
            return mDailyList!=null?mDailyList.size():0;
        }
    };

    /**
     * Holds a cell's five child views, looked up once per inflated item.
     */
    private final class DayViewHolder{
        private TextView dayOfMonthText;
        private TextView signItemText;
        private View signItemRightLine;//格子右边框
        private View signItemTopLine;//格子上边框
        private View signItemLeftLine;//格子左边框

        public DayViewHolder(View convertView){
            dayOfMonthText = (TextView) convertView.findViewById(R.id.day_of_month_text);
            signItemText = (TextView) convertView.findViewById(R.id.sign_item_text);
            signItemRightLine = convertView.findViewById(R.id.sign_item_right_line);
            signItemTopLine = convertView.findViewById(R.id.sign_item_top_line);
            signItemLeftLine = convertView.findViewById(R.id.sign_item_left_line);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button passes its request code and the signed-day count it needs: 1 for 3, 2 for 7,
        // 3 for 15, 4 for 28.
        switch (v.getId()) {
        case R.id.id_get_sign3day_award_btn://3天
            getSignDayAward(1, 3);
            break;

        case R.id.id_get_sign7day_award_btn://7天
            getSignDayAward(2, 7);
            break;

        case R.id.id_get_sign15day_award_btn://15天
            getSignDayAward(3, 15);
            break;

        case R.id.id_get_sign28day_award_btn://28天
            getSignDayAward(4, 28);
            break;
        }
    }

    //验证码确认后签到或领取奖励
    @Override
    public void onAuthCodeConfirmed(String authCode) {
        // This progress is dismissed in requestSignAward's callbacks, in its no-token branch and
        // in onDrawBonusSuccess.
        ToastUtils.showProgress(getActivity(),getResources().getString(R.string.wait));
        // The flag was set by whichever path opened the dialog: the today cell, the direct sign in
        // setSignedListResult, or getSignDayAward.
        if(mIsDailySign){//签到
            ActivityRefresher.completeMission(mCurMissionId, authCode, getActivity());
        }else{//请求领取奖励
            requestSignAward(authCode);
        }
    }

    //领取每日签到奖励，还差几天领取奖励
    private void getSignDayAward(int type,int count){
        // Worked example: with 8 signed entries the 3-day and 7-day buttons pass (8 >= 3, 8 >= 7),
        // while the 15-day button shows the not_allowed toast.
        if (mSignDayTotal >= count) {
            mIsDailySign = false;
            mAwardType = type;
            // mAwardType is stored before the dialog opens, so requestSignAward, run after the
            // code is confirmed, sends this type.
            new SignAuthDialog(getActivity(), DailyAttendanceFragment.this).show();
        } else {
            ToastUtils.show(R.string.not_allowed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 请求领取每日签到奖励的连续签到3天、7天、15天、28天
     * @param authCode 验证码
     */
    private void requestSignAward(String authCode){
        // Without a cached AccessToken, no request is sent and the progress is dismissed.
        if(CacheUtils.getInstance().contains("AccessToken")){
            // Builds the base URL plus sign/award/<token>/<type>, with auth_code and the qd value
            // read from CommonParams under f.
            String token = (String)CacheUtils.getInstance().get("AccessToken");
            int type = mAwardType;
            new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "sign/award")
            .appendPath(token)
            .appendPath(Integer.valueOf(type))
            .addParam("auth_code", authCode)
            .addParam("qd",CommonParams.getParams().get("f"))
            .execute(new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    ToastUtils.dismissProgress();
                    ToastUtils.show(R.string.get_reward_succeed, Toast.LENGTH_SHORT);
                    // Only the fifth flag is true; what each flag refreshes is decided by
                    // ActivityRefresher.
                    ActivityRefresher.refresh(getActivity(), false, false, false, false,
                            true, false);
                    // Marks the claimed award's button as received and disables it, so it cannot
                    // be claimed again from this screen, while the screen is still there.
                    if (getView() != null) {
                        setGetAwardButtonState(mAwardType);
                    }
                    // the cached list takes the claim, so a reopened page shows it claimed
                    requestSignList();
                }

                @Override
                public void onFailure(BaseResult result) {
                    ToastUtils.dismissProgress();
                    // The failure toast shows only while the fragment is resumed, but the progress
                    // is dismissed either way.
                    if(isResumed()){
                        ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
                    }
                }
            });
        }else{
            ToastUtils.dismissProgress();
        }
    }

    private void setSignedListResult(SignListResult signListResult){
        if(signListResult!=null){
            mSignDayTotal = signListResult.getDataList().size();
            // Button bands are set before the claimed awards are applied below, so a claimed
            // button's received look replaces the red one.
            setAwardButtonBackground(mSignDayTotal);
            // Cleared so a later list, such as the one requested after a claim or sign, replaces
            // the positions rather than adding to them.
            mSignDayList.clear();
            for (SignListResult.Data data : signListResult.getDataList()) {
                // The part of each id before the first underscore is parsed as yyyyMMdd, and its
                // day of month is looked up among the cell texts. Day 15 maps to the first cell
                // whose text is "15", and a day that is not found stores -1. An unparsable prefix
                // is logged and skipped.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                Date date;
                try {
                    date = format.parse(data.getId().substring(0, data.getId().indexOf("_")));
                    mSignDayList.add(mDailyList.indexOf(date.getDate()+""));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Redraws the grid with the new signed positions.
            mAdapter.notifyDataSetChanged();
            for (SignListResult.Award award : signListResult.getAward()) {
                // Each award the list reports marks its button as received and disabled.
                setGetAwardButtonState(award.getType());
            }
            // The direct sign opens only after the grid is filled, and sets mIsDailySign itself so
            // the confirmed code completes the mission.
            if(mIsSignDirect){
                mIsSignDirect = false;
                mIsDailySign = true;
                new SignAuthDialog(getActivity(), DailyAttendanceFragment.this).show();
            }
        }
    }

    /**
     * 根据签到天数，判断领取每天奖励按钮状态，显示或隐藏
     * @param signDayTotal 签到天数
     */
    private void setAwardButtonBackground(int signDayTotal){
        // Sets buttons by signed count. Below 3, all four buttons are hidden. From 3, 7, 15 and 28
        // on, each button whose threshold is reached shows in red with white, centered text, and
        // the rest stay hidden. Example: 16 signed entries show the 3, 7 and 15-day buttons.
        if(signDayTotal < 3){
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
        }else if(signDayTotal >= 3 && signDayTotal < 7){//大于3天
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
        }else if(signDayTotal >= 7 && signDayTotal < 15){
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.CENTER);
        }else if(signDayTotal >= 15 && signDayTotal < 28){
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.CENTER);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setGravity(Gravity.CENTER);
        }else if(signDayTotal >= 28){
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            ((Button)getView().findViewById(R.id.id_get_sign28day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setTextColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.CENTER);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setGravity(Gravity.CENTER);
            ((Button)getView().findViewById(R.id.id_get_sign28day_award_btn)).setGravity(Gravity.CENTER);
        }
    }

    /**
     * 设置"立即领取"button的显示状态
     * @param requestType 请求type类型
     */
    private void setGetAwardButtonState(int requestType){
        // Codes 1 to 4 match the 3, 7, 15 and 28-day buttons; any other code changes nothing. The
        // button is shown even if its band hid it, then drawn white with top-centered text and the
        // received label. It is also disabled, so no further clicks reach onClick.
        switch (requestType) {
        case 1://连续3天签到
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setText(R.string.daily_sign_received);
            ((Button)getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
            getView().findViewById(R.id.id_get_sign3day_award_btn).setEnabled(false);
            break;

        case 2:
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setText(R.string.daily_sign_received);
            ((Button)getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
            getView().findViewById(R.id.id_get_sign7day_award_btn).setEnabled(false);
            break;

        case 3:
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setBackgroundColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setText(R.string.daily_sign_received);
            ((Button)getView().findViewById(R.id.id_get_sign15day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
            getView().findViewById(R.id.id_get_sign15day_award_btn).setEnabled(false);
            break;

        case 4:
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setBackgroundColor(Color.WHITE);
            ((Button)getView().findViewById(R.id.id_get_sign28day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            ((Button)getView().findViewById(R.id.id_get_sign28day_award_btn)).setText(R.string.daily_sign_received);
            ((Button)getView().findViewById(R.id.id_get_sign28day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
            getView().findViewById(R.id.id_get_sign28day_award_btn).setEnabled(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated.
        DataCenter.getInstance().unregister(this);
    }

    @Override
    public void onDataChanged(DataEvent event, Object args) {
        // Only the sign-list event is handled. The list is read from day_signed_list_key, the same
        // key getSignedListResult checks, and a null result is ignored by setSignedListResult.
        if(DataEvent.DAILY_SIGN_LIST_RESULT.equals(event)){
            SignListResult signedList = (SignListResult) CacheUtils.getInstance().get("day_signed_list_key");
            setSignedListResult(signedList);
        }
    }

    public void setSignDirectEnable(boolean enable) {
        // Call this before a list is applied so that setSignedListResult opens the sign dialog;
        // the flag is used once.
        mIsSignDirect = enable;  
    }

    @Override
    public void onDrawBonusSuccess() {
        // Re-requests the list so the grid and buttons take the new state through onDataChanged.
        requestSignList();
        ToastUtils.dismissProgress();
        ToastUtils.show(R.string.get_reward_succeed, Toast.LENGTH_SHORT);
    }
}
