/*
 * Shows a star's profile page. On create and on each resume it rebuilds the star descriptor from
 * the launching intent and starts separate asynchronous requests for the archive, the photo list
 * and the badges. A successful archive response fills the header, location and home text, then
 * requests the archive again so owned mounts can be matched against the cached mount catalogue.
 * Most callbacks check ActivityStack and drop their result once the activity is gone. The follow
 * state is first read from the cached favourite-star list when the options menu is built, then
 * kept current through onFavStarsChanged. The heart view and the menu item share the same follow
 * and live-room branches.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.model.Family;
import com.xiuba.lib.model.FavStarListResult;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.StarPhotoListResult;
import com.xiuba.lib.model.UserArchiveResult;
import com.xiuba.lib.model.UserBadgeResult;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.FavStarListener;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.LevelConstants;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.ZoneIntentData;
import com.xiuba.lib.widget.RoundImageView;
import com.xiuba.lib.widget.UnfollowDialog;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 明星个人资料，和用户个人资料页相对应
 */
public class StarZoneActivity extends BaseSlideClosableActivity implements OnClickListener,FavStarListener {
  	/**
  	 * Badge spacing converts this value to pixels with dpToPx, but the photo row passes it
  	 * unconverted as a pixel margin.
  	 */
  	private static final int MARGIN_RIGHT = 10;
    /**
     * Side length of each badge icon in dp, converted to pixels in showUserBadge.
     */
    private static final int IMAGE_WIDTH = 20;
    private TextView mUserNameView;
    private TextView mUserIdView;
    private TextView mLocationView;
    private TextView mFamilyView;
    private TextView mHomePageView;
    /**
     * Picture URLs of the catalogue mounts this star owns. It is cleared and refilled on every
     * mount response, and showUserMount reads it.
     */
    private List<String> mMountList = new ArrayList<>();
    /**
     * Thumbnail URLs for the photo row. getStarPhotoList keeps at most four.
     */
    private List<String> mStarPhotoList = new ArrayList<>();
    /**
     * Total photo count reported by the server, which can be larger than mStarPhotoList. Only this
     * value decides whether the empty-album hint is shown.
     */
    private long mStarPhotoCount;
    private UserArchiveResult.Data mUserArchiveInfo;
    /**
     * Last successful photo response, handed whole to the gallery and album screens. It stays null
     * until the first success.
     */
    private StarPhotoListResult mStarPhotoListResult;
    /**
     * Upper bound on badges drawn in the badge row.
     */
    private static final int SHOW_MAX_COUNT = 7;
    /**
     * 是否已经关注过
     */
    private boolean mIsFollowed;
    /**
     * Assigned only in onCreateOptionsMenu and dereferenced in onFavStarsChanged, so the menu must
     * exist before a follow result is delivered.
     */
    private MenuItem mFavoriteItem;
    /**
     * Holds the star id, name, picture and live-room flag parsed from the intent. getIntentData
     * replaces it on create, on menu creation and on each resume.
     */
    private ZoneIntentData mStar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout also serves the ordinary user zone, which is why the home label text is
        // overwritten just below.
        setContentView(R.layout.layout_other_person_zone);

        mUserNameView = (TextView) findViewById(R.id.id_userinfo_nickname);
        mUserIdView = (TextView) findViewById(R.id.id_userinfo_userid);
        mLocationView = (TextView) findViewById(R.id.id_location_textview);
        mHomePageView = (TextView) findViewById(R.id.id_home_textview);
        ((TextView)findViewById(R.id.id_home)).setText("直播地址");

        // All three views route through onClick, which dispatches on the view id.
        findViewById(R.id.id_userinfo_fav_star).setOnClickListener(this);
        findViewById(R.id.id_user_info_goto_live_textview).setOnClickListener(this);
        findViewById(R.id.id_photo_layout).setOnClickListener(this);

        // mStar must be set before update, which reads the star id from it.
        getIntentData();
        update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a menu there is nothing to inflate, and returning false keeps the menu hidden.
        if (menu == null) { return false; }
        getMenuInflater().inflate(R.menu.star_zone_actions, menu);
        mFavoriteItem = menu.findItem(R.id.action_favorite);
        // mStar is rebuilt here so the id comparison below has a value whatever the order of this
        // call relative to onCreate.
        getIntentData();
        // Reset first so a stale true from an earlier menu build does not survive when the star is
        // no longer in the cache.
        mIsFollowed = false;
        // With no cached favourite list the star is treated as not followed and gets the normal
        // icon.
        if (CacheUtils.getInstance().contains("FavStarList")) {
            FavStarListResult result =
                    (FavStarListResult) CacheUtils.getInstance()
                            .get("FavStarList");
            List<FavStarListResult.StarInfo> fStars = result.getData().getStarInfoList();
            for (FavStarListResult.StarInfo starInfo : fStars) {
                // The first id match ends the scan. For example, if the cache holds ids 5 and 9
                // and the star id is 9, the loop stops at the second entry with mIsFollowed set to
                // true.
                if (starInfo.getUser().getId() == mStar.getStarId()) {
                    mIsFollowed = true;
                    break;
                }
            }
        }
        // The icon mirrors mIsFollowed, which the menu and heart click handlers use to choose
        // between unfollow and follow.
        if (mIsFollowed) {
            mFavoriteItem.setIcon(R.drawable.img_favorite_selected);
        } else {
            mFavoriteItem.setIcon(R.drawable.img_favorite_normal);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * getIntent returns the intent that started this activity, so each call rebuilds an equivalent
     * descriptor from the same extras.
     */
    private void getIntentData() {
        mStar = new ZoneIntentData(getIntent());
    }

    /**
     * 设置明星相册
     * @param starPhotoList
     */
    private void getStarPhotoList(StarPhotoListResult starPhotoList) {
        // The list is cleared first, so repeated loads from onResume replace the thumbnails
        // instead of appending duplicates.
        mStarPhotoList.clear();
        // 最多取前4张图片的缩略图
        for (int i = 0; i < Math.min(starPhotoList.getDataList().size(), 4); i++) {
            mStarPhotoList.add(starPhotoList.getDataList().get(i).getThumbnail());
        }
    }

    /**
     * When the page was opened from the live room, finishing is enough to go back there. Otherwise
     * the live screen is launched with this page's intent, and this page is closed at once. The
     * menu path does the same but delays the finish.
     */
    private void onClickLiveButton() {
        if (mStar.isInLiveRoom()) { // 直播中，直接返回
            finish();
        } else {
            //进入明星直播
            RechargeLauncher.launch(this, getIntent(), LiveActivity.class);
            LoadingUtils.dismiss();
            finish();
        }
    }

    /**
     * 根据archive请求mount信息:
     * 请求mounts里面的mount信息;
     * 筛选mounts里面属于该用户的mounts;
     *
     * @param archive
     */
    private void requestMyMount(UserArchiveResult.Data archive) {
        //请求archive信息
        ApiRequest.getUserArchive(archive.getId()).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
            	// The callback assumes the response is a UserArchiveResult.
            	UserArchiveResult userArchiveResult = (UserArchiveResult) result;
            	// A response arriving after the page was closed is discarded, so no views of a
            	// dead activity are touched.
            	if (!ActivityStack.getInstance().isAlive(StarZoneActivity.this)) { return; }
            	
                //处理archive信息
                mMountList.clear();
                // Archive mount keys are strings, so catalogue ids are turned into decimal strings
                // before lookup; for example, id 12 matches key "12".
                HashMap<String, Long> archiveMount = userArchiveResult.getData().getCars();
                if (archiveMount != null) {
                    //获得交叉数据,结果赋值到  Mount的LIst中。
                    if (CacheUtils.getInstance().contains("MountMall")) {
                        // Without the cached "MountMall" catalogue nothing can be matched, so the
                        // list stays empty and the empty hint is shown.
                        MountListResult mountListCache = (MountListResult) CacheUtils.getInstance().get("MountMall");
                        // The resulting order follows the catalogue, not the archive map.
                        for (MountListResult.MountItem mount : mountListCache.getDataList()) {
                            if (archiveMount.containsKey(mount.getId() + "")) {
                                mMountList.add(mount.getPicUrl());
                            }
                        }
                    }
                }
                // This is called even when the archive lists no mounts, so the row is always
                // rebuilt and the empty hint can appear.
                showUserMount();
            }

            @Override
            public void onFailure(BaseResult result) {
            	if (!ActivityStack.getInstance().isAlive(StarZoneActivity.this)) { return; }
            	
            	// On failure the mount row keeps whatever it showed before.
            	ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void requestStarPhoto(long starId) {
        // Passes 1 and 4 to getStarPhotos. The thumbnail list is capped at four on its own in
        // getStarPhotoList.
        RequestManager.getStarPhotos(starId, 1, 4).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
            	StarPhotoListResult photoListResult = (StarPhotoListResult) result;
            	// The result is stored before the liveness check, so the field is updated even
            	// when the views are not.
            	mStarPhotoListResult = photoListResult;
            	if (!ActivityStack.getInstance().isAlive(StarZoneActivity.this)) { return; }

            	//设置图片数量
                mStarPhotoCount = photoListResult.getCount();
            	//处理明星图片列表信息
                getStarPhotoList(photoListResult);
                showStarPhoto();
            }

            @Override
            public void onFailure(BaseResult result) {
            	if (!ActivityStack.getInstance().isAlive(StarZoneActivity.this)) { return; }
            	
            	ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void requestUserBadge(long userId) {
        // This callback renders badges without the liveness check used by the other callbacks.
        // Failure is ignored, so the badge row keeps its previous contents.
        ApiRequest.getUserBadges(userId).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                UserBadgeResult badgeResult = (UserBadgeResult) result;
                // A null cast result leaves the badge row untouched.
                if (null != badgeResult) {
                    //根据结果展示勋章图片
                    showUserBadge(badgeResult.getDataList());
                }
            }

            @Override
            public void onFailure(BaseResult result) {

            }
        });
    }

    /**
     * The image side is a quarter of the screen width left after 200dp, capped at 40dp. For
     * example, with a 1440 px screen, dpToPx(200) = 600 and dpToPx(40) = 120, the quarter is (1440
     * - 600) >> 2 = 210, which is capped to 120.
     */
    private void showStarPhoto() {
        //获取文字显示区域长度
        int textPhotoWidth = DisplayUtil.getScreenWidth()
                - DisplayUtil.dpToPx(200);

        //计算需要显示的图片规格
        int imageWidth = (textPhotoWidth >> 2);
        if (DisplayUtil.dpToPx(40) < imageWidth) {
            imageWidth = DisplayUtil.dpToPx(40);
        }

        //切换显示图片区域
        ((TableRow) findViewById(R.id.id_user_info_photo_row))
                .removeAllViews();
        // One params object is shared by every thumbnail. setMargins sets the same values on each
        // pass, so sharing does not change the result.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                imageWidth, imageWidth);

        for (int i = 0; i < mStarPhotoList.size(); i++) { // 循环将其添加到相册行上
            RoundImageView imageView = new RoundImageView(this);
            ImageLoader.loadImage(imageView, mStarPhotoList.get(i), imageWidth,
                    imageWidth, R.drawable.default_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The corner radius is one eighth of the side, so a 120 px thumbnail gets 15 px
            // corners.
            imageView.setRadius(imageWidth >> 3, imageWidth >> 3);
            imageView.invalidate();
            // Ids are the loop positions 0 to 3, which can collide with nothing else only inside
            // this row.
            imageView.setId(i);
            // The position is copied to a final local so each click listener opens the gallery at
            // its own thumbnail.
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets whatever mStarPhotoListResult holds at click time, which a
                    // later reload may have replaced.
                    startActivity(new Intent(StarZoneActivity.this, StarGalleryActivity.class)
                    .putExtra("page_index", index)
                    .putExtra("star_id", mStar.getStarId())
                    .putExtra("star_photo_list", mStarPhotoListResult));
                }
            });

            // 将image放到tablerow上
            params.setMargins(0, 0, MARGIN_RIGHT, 0);
            ((TableRow) findViewById(R.id.id_user_info_photo_row)).addView(
                    imageView, params);
        }

        findViewById(R.id.id_more_photo_layout);

        //若相册为空，在相册区域加上提示
        if (mStarPhotoCount == 0) {
            // The hint width is the screen width minus 170dp, and its height fills the row.
            int photoEmptyLayoutWidth = DisplayUtil
                    .getScreenWidth() - DisplayUtil.dpToPx(170);
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                    photoEmptyLayoutWidth, TableRow.LayoutParams.MATCH_PARENT);
            TextView textView = new TextView(this);
            textView.setText(R.string.star_photo_empty);// 展示相册为空的提示字样
            textView.setTextColor(getResources().getColor(
                    R.color.public_private_chat));
            ((TableRow) findViewById(R.id.id_user_info_photo_row)).addView(
                    textView, tableRowParams);

        }
    }

    /**
     * Badges are drawn in list order, each sized IMAGE_WIDTH dp with a MARGIN_RIGHT dp gap.
     */
    private void showUserBadge(List<UserBadgeResult.Data> badge) {
        // 行标签
        int margin_right = DisplayUtil.dpToPx(MARGIN_RIGHT); // 右侧间距为10dp

        final int imageWidth = DisplayUtil.dpToPx(IMAGE_WIDTH);
        // 获取数据的个数
        int badgeLength = Math.min(badge.size(), SHOW_MAX_COUNT); // 最多显示7个

        ((TableRow) findViewById(R.id.id_user_info_badge_row)).removeAllViews(); // 移除其中所有的ImageView
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                imageWidth, imageWidth);
        for (int i = 0; i < badgeLength; i++) { // 循环将其添加到勋章行上
            ImageView imageView = new ImageView(this);
            // Awarded badges use the small colour picture, and the rest use the grey one. Both
            // fall back to the default badge drawable.
            if (badge.get(i).ismAward()) {
                ImageLoader.loadImage(imageView, badge.get(i).getmSmallPic(), imageWidth,
                        imageWidth, R.drawable.default_badge_img);
            } else {
                ImageLoader.loadImage(imageView, badge.get(i).getmGreyPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
            }
            imageView.invalidate();
            params.setMargins(0, 0, margin_right, 0);
            ((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(
                    imageView, params);
        }

        //显示全部按钮
        findViewById(R.id.id_badge_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set again on each badge response. It opens the badge
                        // list for this star, with is_myself false so the list is shown as another
                        // user's.
                        Intent intent = new Intent(StarZoneActivity.this,
                                UserBadgeActivity.class);
                        intent.putExtra("user_id", mStar.getStarId());
                        intent.putExtra("is_myself", false);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The mount cell uses the same quarter-of-remaining-width rule as photos but without the 40dp
     * cap. With a 1440 px screen and dpToPx(200) = 600, each cell is 210 px.
     */
    private void showUserMount() {
        //计算单个数据区域的长度
        int mountWidth = (DisplayUtil.getScreenWidth() - DisplayUtil
                .dpToPx(200)) >> 2;
        //显示座驾的个数
        int mountCount = Math.min(mMountList.size(), 4);

        ((TableRow) findViewById(R.id.id_user_info_Motoring_row))
                .removeAllViews();
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                mountWidth, mountWidth);

        for (int i = 0; i < mountCount; i++) { // 循环将其添加到座驾行上
            ImageView imageView = new ImageView(this);
            ImageLoader.loadImage(imageView, mMountList.get(i), mountWidth,
                    mountWidth, R.drawable.default_img);
            imageView.invalidate();
            // The gap here is a literal 10 px, not converted from dp.
            params.setMargins(0, 0, 10, 0);
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row))
                    .addView(imageView, params);
        }

        // 当获取数据为0时
        if (mMountList.size() == 0) {
            // With no matched mounts, a text hint sized like the empty-album hint replaces the
            // images.
            String other_user_mount_empty = getBaseContext().getString(
                    R.string.other_user_mount_empty);
            int other_user_mount_empty_layout_width = DisplayUtil
                    .getScreenWidth() - DisplayUtil.dpToPx(170);
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                    other_user_mount_empty_layout_width, TableRow.LayoutParams.MATCH_PARENT);
            TextView textView = new TextView(this);
            textView.setText(other_user_mount_empty);
            textView.setTextColor(getResources().getColor(
                    R.color.public_private_chat));
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(
                    textView, tableRowParams);
        }

    }

    /**
     * The three requests run independently and their callbacks can arrive in any order. The
     * archive success path also starts a second archive request through requestMyMount.
     */
    private void update() {
        //请求用户资料并刷新页面信息
        ApiRequest.getUserArchive(mStar.getStarId()).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                // A null data field skips every header and mount update, leaving the views as they
                // were.
                UserArchiveResult userArchiveResult = (UserArchiveResult) result;
                mUserArchiveInfo = userArchiveResult.getData();
                if (mUserArchiveInfo != null) {
                    // These four calls all read the same archive; only requestMyMount goes back to
                    // the network.
                    updateUserInfo(mUserArchiveInfo);
                    //设置页面位置信息
                    updateUserLocation(mUserArchiveInfo);
                    //设置坐驾信息
                    requestMyMount(mUserArchiveInfo);
                    //设置首页信息
                    updateUserHome(mUserArchiveInfo);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                // The failure toast is shown without a liveness check.
                ToastUtils.show("信息加载失败！", Toast.LENGTH_LONG);
            }
        });

        //设置相册信息
        requestStarPhoto(mStar.getStarId());

        //设置勋章信息
        requestUserBadge(mStar.getStarId());
    }

    private void updateUserMotoring(UserArchiveResult.Data archive) {
        requestMyMount(archive);
    }

    private void updateUserInfo(final UserArchiveResult.Data archive) {
        // The nickname goes both into the header text and into the action bar title.
        mUserNameView.setText(archive.getNickName());
        mActionBar.setTitle(archive.getNickName());
        mUserIdView.setText("ID:" + archive.getId());
        ImageLoader.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), archive.getPicUrl(), DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48), R.drawable.default_user_bg);

        ((ImageView) findViewById(R.id.id_userinfo_sex))
                .setImageResource(archive.getSex() == 0 ? R.drawable.icon_girl
                        : R.drawable.icon_boy);
        
        // NONE hides the VIP icon. COMMON_VIP and TRIAL_VIP get their own icons, and every other
        // type gets the extreme icon.
        if(archive.getVipType() == VipType.NONE){
        	findViewById(R.id.id_userinfo_vip).setVisibility(View.GONE);
        }else if(archive.getVipType() == VipType.COMMON_VIP){
        	((ImageView)findViewById(R.id.id_userinfo_vip))
                    .setImageResource(R.drawable.img_vip_normal);
        }else if(archive.getVipType() == VipType.TRIAL_VIP){
        	((ImageView)findViewById(R.id.id_userinfo_vip))
                    .setImageResource(R.drawable.img_trial_vip);
        }else {
        	((ImageView)findViewById(R.id.id_userinfo_vip))
                    .setImageResource(R.drawable.img_vip_extreme);
        }

        //根据等级进行级别及图标相关设置。（主播等级、用户等级）
        // 刷新等级显示
		Finance finance = archive.getFinance();
		// Missing finance data counts as zero, so both levels are computed from 0.
		long beanCount = 0;
		long coinCount = 0;
		if (finance != null) {
			beanCount = finance.getBeanCountTotal();
		}
		if (finance != null) {
			coinCount = finance.getCoinSpendTotal();
		}
		// The star level comes from the total beans received and the user level from the total
		// coins spent.
		LevelCalculator.LevelInfo starInfo = LevelCalculator
				.getStarLevelInfo(beanCount);
		LevelCalculator.LevelInfo userInfo = LevelCalculator
				.calculate(coinCount);
		// The star icon is set only for levels below the star level count. Otherwise the view
		// keeps its current image.
		if (starInfo.getLevel() < LevelConstants.LevelType.STAR_LEVEL.getLevelCount()) {
			((ImageView) findViewById(R.id.id_userinfo_star_level_gif))
					.setImageResource(LevelCalculator
							.getStarLevelIcon((int) (starInfo.getLevel())));// 增加明星等级
		}
		// The user icon is set for levels below the user level count. Levels at or above it fall
		// through to the fixed icon in the next branch.
		if (userInfo.getLevel() < LevelConstants.LevelType.USER_LEVEL.getLevelCount()) {
			((ImageView) findViewById(R.id.id_userinfo_user_level_gif))
					.setImageResource(LevelCalculator
							.getUserLevelIcon((int) (userInfo.getLevel())));// 增加用户等级
		} else if (userInfo.getLevel() >= LevelConstants.LevelType.USER_LEVEL
				.getLevelCount()) {
			// LevelCalculator.init runs before the lookup, and the icon index 39 is used for any
			// level at or above the count.
			ImageView tempImg = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
			LevelCalculator.init();
			tempImg.setImageResource(LevelCalculator.getUserLevelIcon(39));
		}
    }

    /**
     * A family without a badge name is shown the same way as no family at all.
     */
    private void updateUserFamily(UserArchiveResult.Data archive) {
        Family family = archive.getFamily();

        if (family != null && family.getBadgeName() != null) {
            mFamilyView.setText(family.getBadgeName());
            mFamilyView.setTextColor(getResources().getColor(R.color.white));
            mFamilyView
                    .setBackgroundResource(R.drawable.family_badge_bg);
        } else {
            //没有家族，显示“无”
            mFamilyView.setText("暂无家族");
            mFamilyView.setText(R.string.no_family);
            mFamilyView.setTextColor(getResources().getColor(
                    R.color.chat_enter_room));
            // Resource id 0 removes the badge background that the other branch sets.
            mFamilyView.setBackgroundResource(0);
        }
    }

    private void updateUserLocation(UserArchiveResult.Data archive) {
        // An empty location is shown as the unknown placeholder instead of blank text.
        if (StringUtil.isEmpty(archive.getLocation())) {
            mLocationView.setText("未知");
        } else {
            mLocationView.setText(archive.getLocation());
        }
    }

    private void updateUserHome(UserArchiveResult.Data archive){
		// The home text is a fixed prefix followed by the archive id.
		mHomePageView.setText("www.livehome.example/"+archive.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // Logged-out users are sent to login, and the follow state is left untouched.
                if (LoginManager.isLoggedIn()) { // 登陆了
                    if (mIsFollowed) { // 已经关注
                        // Following starts the unfollow dialog. Not following calls followStar
                        // with this activity, a FavStarListener, as the last argument.
                        UnfollowDialog.show(StarZoneActivity.this,
                                mStar.getStarName(),
                                mStar.getStarId());
                        LoadingUtils.dismiss();
                    } else { // 没有收藏
                        ActivityRefresher.followStar(mStar.getStarId(), mStar.getStarName(),
                                mStar.getPicUrl(), "", false, this);// 设置收藏
                        LoadingUtils.dismiss();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.action_goto_live:
                // This is the same branch as onClickLiveButton, except that the finish is posted
                // with a 1000 ms delay. new Handler() here binds to the main looper, so finish
                // runs on the UI thread.
                if (mStar.isInLiveRoom()) { // 直播中，直接返回
                    finish();
                } else {
                    //进入明星直播
                	RechargeLauncher.launch(StarZoneActivity.this, getIntent(), LiveActivity.class);
					LoadingUtils.dismiss();
                	new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
                }
                break;
        }
        // The superclass handler is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_user_info_goto_live_textview:
                onClickLiveButton();
                break;
            case R.id.id_photo_layout:
                // The album opens only after a photo response with a nonzero count. Before that, a
                // tap returns without doing anything.
                if (null == mStarPhotoListResult) {
                    return;
                }else if (0 == mStarPhotoListResult.getCount()) {
                    return;
                }else {
                    Intent intent = new Intent(this, StarAlbumActivity.class);
                    intent.putExtra("star_id", mStar.getStarId());
                    intent.putExtra("star_photo_list", mStarPhotoListResult);
                    startActivity(intent);
                }
                break;
            case R.id.id_userinfo_fav_star:
                // This repeats the menu's follow logic, so the heart view and the menu item behave
                // the same way.
                if (LoginManager.isLoggedIn()) { // 登陆了
                    if (mIsFollowed) { // 已经关注
                        UnfollowDialog.show(StarZoneActivity.this,
                                mStar.getStarName(),
                                mStar.getStarId());
                        LoadingUtils.dismiss();
                    } else { // 没有收藏
                        ActivityRefresher.followStar(mStar.getStarId(), mStar.getStarName(),
                                mStar.getPicUrl(), "", false, this);// 设置收藏
                        LoadingUtils.dismiss();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFavStarsChanged(boolean success, boolean isFollowed, long starId) {
        // The toast is shown for both outcomes, but mIsFollowed and the icon change only on
        // success. The starId argument is not consulted.
        ToastUtils.show(success ? R.string.job_done : R.string.job_failed, Toast.LENGTH_SHORT);
        if (success) {
            if (isFollowed) {
                mIsFollowed = true;
                mFavoriteItem.setIcon(R.drawable.img_favorite_selected);
            } else {
                mIsFollowed = false;
                mFavoriteItem.setIcon(R.drawable.img_favorite_normal);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android calls onResume after onCreate, so on first launch update runs from both.
        // Afterwards each return to the foreground reloads every section.
        getIntentData();
        update(); // 重新加载用户所有的信息

    }
}
