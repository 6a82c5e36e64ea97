/*
 * Header showing one official topic's details. loadTopicInfo requests the topic by id and, on
 * success, fills child views found by id: the title, a 40 dp picture, a user level icon, an
 * official badge when the author's id is in the topic's official ids, the nickname, the time, and
 * the content with expressions rendered. On failure it shows a short toast. The children must
 * already exist in the inflated layout, because every lookup result is used without a null check.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.api.TopicRequests;
import com.xiuba.lib.model.OfficialTopicInfoResult;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ExpressionUtils;
import com.xiuba.lib.util.IdUtils;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.sdk.request.BaseResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfficialTopicInfoView extends LinearLayout {

	public OfficialTopicInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void loadTopicInfo(String topicId) {
		
		TopicRequests.officialTopicInfo(topicId).execute( 
				new ResultCallback() {
					@Override
					public final void onSuccess(BaseResult result) {
						OfficialTopicInfoResult topicResult = (OfficialTopicInfoResult) result;
						OfficialTopicInfoResult.Data topic = topicResult.getData();
						
						TextView title = (TextView) findViewById(R.id.title);
						title.setText(topic.getTitle());
						
						ImageView pic = (ImageView) findViewById(R.id.pic);
						int dimens = DisplayUtil.dpToPx(40);
						ImageLoader.loadImage(pic, topic.getPic(), dimens, dimens, R.drawable.default_user_bg);
						
						// The level is derived from the author's total coin spend and narrowed to
						// int for the icon lookup.
						long userLevel = LevelCalculator.calculate(topic.getFinance().getCoinSpendTotal()).getLevel();
						
						ImageView level = (ImageView) findViewById(R.id.user_level);
						level.setImageResource(LevelCalculator.getUserLevelIcon((int) userLevel));   //用户级别图标
						
						// The user id is turned into a string to match the form of the official id
						// list.
						boolean isOfficial = IdUtils.contains(topic.getOfficialIds(), String.valueOf(topic.getUserId()));  //是否官方用户
						findViewById(R.id.author_type).setVisibility(isOfficial ? VISIBLE : GONE);
						
						TextView nickname = (TextView) findViewById(R.id.nickname);
						nickname.setText(topic.getNickName());
						
						TextView time = (TextView) findViewById(R.id.time);
						long timeStamp = topic.getTimeStamp();
						Date date = new Date(timeStamp);
						// The timestamp is read as epoch milliseconds and shown as month-day
						// hour:minute in the device's default time zone.
						time.setText(new SimpleDateFormat("MM-dd HH:mm").format(date));
						
						TextView conView = (TextView) findViewById(R.id.content);
						String content = topic.getContent();    
						SpannableStringBuilder ss = new SpannableStringBuilder(content);   //先得到话题的内容
						// Parsing covers the whole text, from 0 to ss.length().
						ExpressionUtils.parse(getContext(), conView, ss, 0, ss.length(), 0xFF707070, R.array.array_expression);
						conView.setText(ss); /** 内容中的表情 **/ 
						
					}
					@Override
					public final void onFailure(BaseResult result) {
						ToastUtils.show(R.string.get_topic_info_fail, Toast.LENGTH_SHORT);
					}
				});
		
	}
}
