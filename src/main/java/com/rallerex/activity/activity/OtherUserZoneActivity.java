/*
 * Shows another user's profile, whose id is read from an intent extra. update() requests that
 * user's archive and fills in the name, rank, avatar, gender, VIP mark, levels, location, family
 * and home text. It also starts a second archive request that builds the mount picture list, and a
 * separate badge request that fills the badge row. Both onCreate and onResume reload everything,
 * so the mount and badge rows are cleared before they are refilled. mOtherPersonId and mMountList
 * are the state these callbacks share.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.model.Family;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.UserArchiveResult;
import com.xiuba.lib.model.UserBadgeResult;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.LevelConstants;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看其他人的个人资料
 *
 */
public class OtherUserZoneActivity extends BaseSlideClosableActivity implements View.OnClickListener {

   

    /**
     * Upper limit on the badge icons put in the row; showUserBadge shows min(list size, 7), so 10
     * badges show as 7.
     */
    private static final int SHOW_MAX_COUNT = 7;

    /**
     * Right gap after each badge icon, in dp; it is converted to pixels with DisplayUtil.dpToPx
     * before use.
     */
    private static final int MARGIN_RIGHT = 10;

    /**
     * Badge icons are square, and this dp size is used for both width and height after conversion
     * to pixels.
     */
    private static final int IMAGE_WIDTH = 20;

    /**
     * Intent extra key for the profile owner's id; the value is read as a long.
     */
    public static final String OTHER_USER_ID = "other_user_id";
    /**
     * 坐骑列表
     */
    private List<String> mMountList = new ArrayList<String>();

    private TextView mUserNameView;

    private TextView mUserIdView;

    private TextView mLocationView;

    private TextView mHomePageView;

    private TextView mFamilyView;

 
    /**
     * Archive data from the latest successful update() response; it is replaced on every reload.
     */
    private UserArchiveResult.Data mUserArchiveInfo;

    /**
     * Id of the profile owner; getIntentData sets it before every update(), and the badge request
     * and its click handler read it.
     */
    private long mOtherPersonId;

    private void getIntentData() {
        Intent intent = getIntent();
        // When the extra is absent the id defaults to 0, and 0 is still sent to the API.
        mOtherPersonId = intent.getLongExtra(OTHER_USER_ID, 0);

    }

    /**
     * Requests the archive again by the given data's id and keeps the picture URL of every cached
     * mall item whose id, as a string, is a key of the user's cars map. For example, cars {"12":
     * …} and a mall item with id 12 add that item's picUrl; cars with no matching item add
     * nothing.
     */
    private void requestUserMount(UserArchiveResult.Data userArchiveInfo) {
        ApiRequest.getUserArchive(userArchiveInfo.getId())
                .execute(new ResultCallback() {

                    @Override
                    public void onSuccess(final BaseResult baseResult) {
                        UserArchiveResult userArchiveResult = (UserArchiveResult) baseResult;

                        // The response may arrive after the screen has closed; returning here
                        // keeps the callback from touching views that are gone.
                        if (!ActivityStack.getInstance().isAlive(OtherUserZoneActivity.this)) {
                            return;
                        }

                        // Cleared before refilling, so a reload on resume does not duplicate
                        // pictures from an earlier response.
                        mMountList.clear();

                        final HashMap<String, Long> carMap = userArchiveResult.getData().getCars();

                        // A null cars map or a missing mall cache leaves the list empty, and
                        // showUserMount then shows the empty-state text.
                        if (null != carMap) {

                            // Picture URLs come from the cached "MountMall" list, which the
                            // start loads (ActivityRefresher.initGoodsList).
                            if (CacheUtils.getInstance().contains("MountMall")) {

                                MountListResult mountListResult = (MountListResult) CacheUtils.getInstance().get(
                                        "MountMall");

                                List<MountListResult.MountItem> mountItems = mountListResult.getDataList();

                                for (MountListResult.MountItem item : mountItems) {

                                    // Map keys are strings, so the numeric item id is turned into
                                    // a string before the lookup.
                                    if (carMap.containsKey(item.getId() + "")) {
                                        mMountList.add(item.getPicUrl());
                                    }
                                }
                            }
                        }

                        // Called even when no mounts matched, so the row is always rebuilt.
                        showUserMount();
                    }

                    @Override
                    public void onFailure(BaseResult baseResult) {
                        if (!ActivityStack.getInstance().isAlive(OtherUserZoneActivity.this)) {
                            return;
                        }

                        ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    // 请求用户的勋章
    private void requestUserBadge() {
        // Runs apart from the archive request; a failed response is ignored and the badge row
        // keeps what it showed before.
        ApiRequest.getUserBadges(mOtherPersonId).execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult baseResult) {
                UserBadgeResult badgeData = (UserBadgeResult) baseResult;
                // A null result is skipped and the badge row is left unchanged.
                if (badgeData != null) {
                    List<UserBadgeResult.Data> badgeList = badgeData.getDataList();
                    showUserBadge(badgeList);
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {

            }
        });
    
    }
    
    /**
     * Rebuilds the badge row with up to SHOW_MAX_COUNT icons. Awarded badges load their small
     * picture and the others load their grey picture, with a default drawable as placeholder.
     */
    private void showUserBadge(List<UserBadgeResult.Data> badgeList) {
        int margin_right = DisplayUtil.dpToPx(MARGIN_RIGHT);
        int image_width = DisplayUtil.dpToPx(IMAGE_WIDTH);
        int showBadgeCount = Math.min(badgeList.size(), SHOW_MAX_COUNT);

        ((TableRow) findViewById(R.id.id_user_info_badge_row)).removeAllViews();
        // One LayoutParams object is shared by every icon, and its right margin is set again on
        // each pass before addView.
        TableRow.LayoutParams param = new TableRow.LayoutParams(image_width, image_width);

        for (int i = 0; i < showBadgeCount; ++i) {
            ImageView image = new ImageView(this);
            if (badgeList.get(i).ismAward()) {
            	ImageLoader.loadImage(image, badgeList.get(i).getmSmallPic(), image_width, image_width, R.drawable.default_badge_img);	
			}else {
				ImageLoader.loadImage(image, badgeList.get(i).getmGreyPic(), image_width, image_width, R.drawable.default_badge_img);
				
			}
       
            image.invalidate();
            param.setMargins(0, 0, margin_right, 0);
            ((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(image, param);
        }

        // The listener is set again on each load; it opens the badge screen for this user with
        // is_myself set to false.
        findViewById(R.id.id_badge_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              
                Intent intent = new Intent(OtherUserZoneActivity.this, UserBadgeActivity.class);
                
                intent.putExtra("user_id", mOtherPersonId);
                intent.putExtra("is_myself", false);
                OtherUserZoneActivity.this.startActivity(intent);
            }
        });
    }
    
    /**
     * Mount icons are square with width (screen width − 200dp) / 4, computed as a right shift by
     * 2. At 3x density on a 1080px screen, 200dp is 600px, and 480 >> 2 gives 120px. At most 4
     * mounts are shown.
     */
    private void showUserMount() {
        int image_width = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(200)) >> 2;
        int showMountCount = Math.min(mMountList.size(), 4);
        ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).removeAllViews();
       
        
		TableRow.LayoutParams param = new TableRow.LayoutParams(image_width, image_width);

        for (int i = 0; i < showMountCount; ++i) {
            ImageView image = new ImageView(this);
            ImageLoader.loadImage(image, mMountList.get(i), image_width, image_width, R.drawable.default_img);
            image.invalidate();
            param.setMargins(0, 0, 10, 0);
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(image, param);
        }
        
		TextView empty_mount = null;
		TableRow.LayoutParams param_textview = null;
        // With no mounts, a text view is added instead. It is screen width minus 170dp wide and
        // matches the row height.
        if (mMountList.size() == 0) {
			String noMount = getBaseContext().getString(R.string.other_user_mount_empty);
			int emptyWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(170);
			param_textview = new TableRow.LayoutParams(emptyWidth, TableRow.LayoutParams.MATCH_PARENT);
			empty_mount = new TextView(this);
			empty_mount.setTextColor(getResources().getColor(R.color.public_private_chat));
			empty_mount.setText(noMount);
			((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(empty_mount, param_textview);
			
		}

    }

  
    
    /**
     * Binds the text views, hides the photo section and the bottom button, then reads the id and
     * loads the data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_other_person_zone);
        
        mUserNameView = (TextView) findViewById(R.id.id_userinfo_nickname);
        mUserIdView = (TextView) findViewById(R.id.id_userinfo_userid);
        mLocationView = (TextView) findViewById(R.id.id_location_textview);
        mFamilyView = (TextView) findViewById(R.id.id_family_textview);
        mHomePageView = (TextView) findViewById(R.id.id_home_textview);
       
        
        findViewById(R.id.id_photo_division_line).setVisibility(View.GONE);
        findViewById(R.id.id_photo_layout).setVisibility(View.GONE);
        // INVISIBLE hides the button but keeps its space in the layout, while GONE on the photo
        // views removes theirs.
        findViewById(R.id.id_bottom_btn).setVisibility(View.INVISIBLE);
        getIntentData();
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the intent again and reloading on every resume keeps the profile current each
        // time the screen comes back.
        getIntentData();
        update();
    }

 

   
    /**
     * Fills the views from the archive response in a fixed order. The mount step then starts its
     * own request, and the badge request is sent at once without waiting for the archive.
     */
    private void update() {       
        ApiRequest.getUserArchive(mOtherPersonId).execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult baseResult) {
                UserArchiveResult userArchiveResult = (UserArchiveResult) baseResult;
                mUserArchiveInfo = userArchiveResult.getData();

                updateUserInfo(mUserArchiveInfo);
                updateUserLocation(mUserArchiveInfo);
                updateUserFamily(mUserArchiveInfo);
                updateUserMotoring(mUserArchiveInfo);
                updateUserHome(mUserArchiveInfo);
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                // On failure a long toast appears and the views keep whatever they showed before.
                ToastUtils.show("信息加载失败！", Toast.LENGTH_LONG);
            }
        });

        updateUserBadge(mOtherPersonId);
    }

    private void updateUserBadge(long userId){
    	// requestUserBadge reads mOtherPersonId itself rather than taking the id as an argument.
    	requestUserBadge();
    }
    
    /**
     * A null family, or a family with a null badge name, shows the no-family string with no
     * background. Otherwise the badge name is shown in white on the family badge background.
     */
    private void updateUserFamily(UserArchiveResult.Data userArchiveInfo) {
		Family family = userArchiveInfo.getFamily();
		if(family == null ){
			mFamilyView.setText("暂无家族");
			mFamilyView.setText(R.string.no_family);
			mFamilyView.setTextColor(getResources().getColor(R.color.chat_enter_room));
			mFamilyView.setBackgroundResource(0);
			return ;
		}
		String badge = family.getBadgeName();
		if(null == badge){
			mFamilyView.setText("暂无家族");
			mFamilyView.setText(R.string.no_family);

			mFamilyView.setTextColor(getResources().getColor(R.color.chat_enter_room));
			mFamilyView.setBackgroundResource(0);
			
		}else{
			mFamilyView.setText(badge);
			mFamilyView.setTextColor(getResources().getColor(R.color.white));
			mFamilyView.setBackgroundResource(R.drawable.family_badge_bg);
		}
	}

	@Override
    public void onClick(View v) {
    }

    // 更新个人主页
    private void updateUserHome(UserArchiveResult.Data userArchiveInfo) {
        // The home text is a fixed prefix followed by the user's numeric id.
        mHomePageView.setText("www.showroom.example/u/" + userArchiveInfo.getId());
    }

    // 更新各项信息
    private void updateUserInfo(UserArchiveResult.Data userArchiveInfo) {

        // 名称
        mUserNameView.setText(userArchiveInfo.getNickName());
        // The nickname is shown in the action bar title as well as in the name view.
        mActionBar.setTitle(userArchiveInfo.getNickName());

        // 用户ID
        mUserIdView.setText("ID:" + userArchiveInfo.getId());

        // 用户财富排名
        if (userArchiveInfo.getmRank() != null && !userArchiveInfo.getmRank().equals("-1")) {
            // Any rank other than "-1" is parsed as a long and put into the wealth-rank format
            // string. A null rank leaves the rank layout as the XML defines it.
            findViewById(R.id.id_wealth_rank_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(
                    R.string.user_zone_wealth_rank, Long.parseLong(userArchiveInfo.getmRank())));
        } else if (userArchiveInfo.getmRank() != null && userArchiveInfo.getmRank().equals("-1")) {
            // A rank of "-1" makes the layout visible with the fixed out-of-range text instead of
            // a number.
            findViewById(R.id.id_wealth_rank_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(
                    R.string.rank_out_of_ten_thousand));
        }

        // 头像
        ImageView headView = (ImageView) findViewById(R.id.id_userinfo_portrait);
        // The avatar loads at 48dp square, with a default image until it arrives.
        ImageLoader.loadImage(headView, userArchiveInfo.getPicUrl(), DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48),
                R.drawable.default_user_bg);

        // 性别
        ImageView genderView = (ImageView) findViewById(R.id.id_userinfo_sex);
        // Sex 0 selects the girl icon, and every other value selects the boy icon.
        genderView.setImageResource(userArchiveInfo.getSex() == 0 ? R.drawable.icon_girl : R.drawable.icon_boy);

        // 是否vip
        if (userArchiveInfo.getVipType() == VipType.NONE) {
            // No VIP hides the mark. Common and trial VIP have their own icons, and any other VIP
            // type falls through to the last icon.
            findViewById(R.id.id_userinfo_vip).setVisibility(View.GONE);
            
        } else if (userArchiveInfo.getVipType() == VipType.COMMON_VIP) {
            ((ImageView) findViewById(R.id.id_userinfo_vip)).setImageResource(R.drawable.img_vip_normal);
           
        } else if (userArchiveInfo.getVipType() == VipType.TRIAL_VIP) {
            ((ImageView) findViewById(R.id.id_userinfo_vip)).setImageResource(R.drawable.img_trial_vip);
           
        } else {
            ((ImageView) findViewById(R.id.id_userinfo_vip)).setImageResource(R.drawable.img_vip_extreme);
          
        }

        // Without finance data both totals stay 0, so both levels are calculated from zero.
        long beanCount = 0;
        long consumeCoin = 0;
        Finance finance = userArchiveInfo.getFinance();
        if (finance != null) {
            beanCount = finance.getBeanCountTotal();
            consumeCoin = finance.getCoinSpendTotal();
        }

        // 主播等级
        LevelCalculator.LevelInfo starLevelInfo = LevelCalculator.getStarLevelInfo(beanCount);
        // The star-level icon is set only when the level is below the number of star levels;
        // otherwise the image stays as the layout defines it.
        if (starLevelInfo.getLevel() < LevelConstants.LevelType.STAR_LEVEL.getLevelCount()) {
            ((ImageView) findViewById(R.id.id_userinfo_star_level_gif)).setImageResource(LevelCalculator
                    .getStarLevelIcon((int) starLevelInfo.getLevel()));
        }

        // 用户等级
        LevelCalculator.LevelInfo userLevelInfo = LevelCalculator.calculate(consumeCoin);
        // User levels below the level count map directly to their icon.
        if (userLevelInfo.getLevel() < LevelConstants.LevelType.USER_LEVEL.getLevelCount()) {
            ((ImageView) findViewById(R.id.id_userinfo_user_level_gif)).setImageResource(LevelCalculator
                    .getUserLevelIcon((int) userLevelInfo.getLevel()));
        } else if (userLevelInfo.getLevel() >= LevelConstants.LevelType.USER_LEVEL.getLevelCount()) {
            // A level at or above the count calls LevelCalculator.init() and then shows the icon
            // for fixed index 39.
            ImageView userLevelView = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
            LevelCalculator.init();
            userLevelView.setImageResource(LevelCalculator.getUserLevelIcon(39));
        }
    }

    // 更新用户所在位置
    private void updateUserLocation(UserArchiveResult.Data userArchiveInfo) {
        // An empty location shows the "未知" placeholder.
        if (StringUtil.isEmpty(userArchiveInfo.getLocation())) {
            mLocationView.setText("未知");
        } else {
            mLocationView.setText(userArchiveInfo.getLocation());
        }
    }

    // 更新用户坐骑
    private void updateUserMotoring(UserArchiveResult.Data userArchiveInfo) {
        // The mount section does not use the archive already fetched; requestUserMount sends its
        // own request.
        requestUserMount(userArchiveInfo);
    }
}
