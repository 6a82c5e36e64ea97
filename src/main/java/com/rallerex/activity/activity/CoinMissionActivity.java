/*
 * Hosts either the daily sign-in page or the coin mission page, chosen by the INTENT_PAGE_INDEX
 * extra, which defaults to sign-in. initViews sets the title and inflates the matching fragment
 * layout into the container. Bonus-draw and mission-list callbacks are passed on to the fragment
 * found under the tag "DailyAttendanceFragment" or "MissionFragment".
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerex.activity.R;
import com.rallerex.activity.fragment.DailyAttendanceFragment;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.BonusDrawListener;
import com.xiuba.lib.ui.MissionListener;

public class CoinMissionActivity extends BaseSlideClosableActivity implements
    MissionListener
{
    /** Page index */
    public static final String INTENT_PAGE_INDEX = "free_coin_page_index";
    /** 是否直接签到的Key */
    public static final String INTENT_SIGN_DIRECT = "sign_direct";
    /** 每日签到 */
    public static final int PAGE_DAILY_ATTENDANCE = 0;
    /** 金币任务 */
    public static final int PAGE_MISSION = 1;
    /** 免费赚金币容器 */
    private LinearLayout mFreeCoinView;
    /** current mission intent index */
    private int mMissionType;
    
    private void initViews()
    {
        mFreeCoinView = (LinearLayout)findViewById(R.id.id_free_coin_view);
        View fragmentView = null;
        
        // Any value other than PAGE_DAILY_ATTENDANCE, including PAGE_MISSION or an unknown index,
        // shows the mission page.
        switch (mMissionType)
        {
            case PAGE_DAILY_ATTENDANCE:
                mActionBar.setTitle(R.string.daily_attendance);
                fragmentView =
                    getLayoutInflater().inflate(R.layout.daily_attendance_fragment, null);
                // The fragment is looked up right after its layout is inflated; when found, it
                // receives the INTENT_SIGN_DIRECT extra, which defaults to false. instanceof is
                // false for null, so a missing fragment is skipped.
                Fragment targetFragment =
                    getSupportFragmentManager().findFragmentByTag("DailyAttendanceFragment");
                if (targetFragment instanceof DailyAttendanceFragment)
                {
                    ((DailyAttendanceFragment)targetFragment).setSignDirectEnable(getIntent().getBooleanExtra(INTENT_SIGN_DIRECT,
                                                                                                              false));
                }
                break;
            
            default:
                mActionBar.setTitle(R.string.coin_mission);
                fragmentView = getLayoutInflater().inflate(R.layout.mission_fragment, null);
                break;
        }
        // The page view fills the container in both directions.
        mFreeCoinView.addView(fragmentView, LinearLayout.LayoutParams.MATCH_PARENT,
                              LinearLayout.LayoutParams.MATCH_PARENT);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_coin);
        mMissionType = getIntent().getIntExtra(INTENT_PAGE_INDEX, PAGE_DAILY_ATTENDANCE);
        initViews();
    }
    
    /**
     * Runs the base handling first, then forwards to the current page's fragment if it implements
     * BonusDrawListener.
     */
    @Override
    public void onDrawBonusSuccess()
    {
        super.onDrawBonusSuccess();
        Fragment targetFragment =
            getSupportFragmentManager().findFragmentByTag(mMissionType == PAGE_DAILY_ATTENDANCE ? "DailyAttendanceFragment" : "MissionFragment");
        if (targetFragment instanceof BonusDrawListener)
        {
            ((BonusDrawListener)targetFragment).onDrawBonusSuccess();
        }
    }
    
    @Override
    public void onMissionListChanged()
    {
        // Always looks up the mission fragment, whatever the page; if no fragment has that tag,
        // instanceof is false and nothing happens.
        Fragment targetFragment =
            getSupportFragmentManager().findFragmentByTag("MissionFragment");
        if (targetFragment instanceof MissionListener)
        {
            ((MissionListener)targetFragment).onMissionListChanged();
        }
    }
}
