/*
 * Covers the official topic screens: the topic list with its type picker, adding a topic behind
 * the auth-code dialog, and the comments screen with paging, comments and replies. open, type,
 * str, loginAs, confirmAuthCode and waitForToast are inherited from TopicServerTest. The helpers
 * here count data rows by subtracting header and footer views from the adapter count. addComments
 * seeds comments through the server so that paging can be checked. Results are checked both on
 * screen and by reading the server back through TopicRequests.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.OfficialTopicListView;
import com.rallerex.activity.widget.PopupMenuView;
import com.xiuba.lib.api.TopicRequests;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.AuthCodeResult;
import com.xiuba.lib.model.OfficialCommentResult;
import com.xiuba.lib.model.OfficialTopicListResult;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.sdk.request.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OfficialTopicTest extends TopicServerTest {

	private static int rows(final ListView list) throws Exception {
		// A ListView's adapter counts its header and footer views too. For example, 30 comments
		// with one header and one footer give 32, of which 30 are rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return rows(list) == count;
			}
		});
	}

	@Test
	public void mainMenuOpensTopicListAndTypePickerSwitchesLists() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.action_official_topics);
		OfficialTopicListActivity topics = open(OfficialTopicListActivity.class, shadowOf(main).getNextStartedActivity());
		ViewGroup container = (ViewGroup) topics.findViewById(R.id.container);
		// The container holds one list view at a time, and the picker swaps it, which is why the
		// child is read again after picking.
		OfficialTopicListView all = (OfficialTopicListView) container.getChildAt(0);
		waitForRows(all.getListView(), 2);
		assertEquals("国庆活动开始啦", ((OfficialTopicListResult.Data) all.getListView().getAdapter().getItem(0)).getTitle());

		PopupMenuView picker = (PopupMenuView) topics.getWindow().getDecorView().findViewById(R.id.action_topic_type);
		picker.performClick();
		// The picker's popup content is a ListView. Item 1 selects the feedback type, and the
		// picker then shows that type as its text.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, 1, 1);
		assertEquals(str(R.string.feedback1), picker.getText().toString());
		OfficialTopicListView feedback = (OfficialTopicListView) container.getChildAt(0);
		waitForRows(feedback.getListView(), 1);
		// The new list replaces the old one rather than being added beside it.
		assertEquals(1, container.getChildCount());

		feedback.getListView().performItemClick(null, 0, 0);
		Intent comments = shadowOf(topics).getNextStartedActivity();
		assertEquals(OfficialCommentsActivity.class.getName(), comments.getComponent().getClassName());
		// The clicked row's topic id travels as topic_id.
		assertEquals("t1", comments.getStringExtra("topic_id"));

		shadowOf(topics).clickMenuItem(R.id.action_add_official_topic);
		// Still logged out here, so adding a topic is refused with the login prompt.
		assertEquals(str(R.string.please_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addOfficialTopicChecksInputAuthCodeAndStoresUnderLabel() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		OfficialTopicListActivity list = open(OfficialTopicListActivity.class, null);
		shadowOf(list).clickMenuItem(R.id.action_add_official_topic);
		OfficialAddTopicActivity add = open(OfficialAddTopicActivity.class, shadowOf(list).getNextStartedActivity());
		// confirmed with no token stored: the progress goes with the refusal
		String token = UserInfoHolder.getAccessToken();
		CacheUtils.getInstance().remove("AccessToken");
		// onAuthCodeConfirmed is called directly, with no dialog opened for this check.
		add.onAuthCodeConfirmed("0000");
		assertEquals(str(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		CacheUtils.getInstance().put("AccessToken", token);
		// Each row gives a title, a content and the expected refusal: empty title, a 101-character
		// title, empty content, and a 1001-character content. new String(new char[n]).replace
		// gives n copies of one character.
		String[][] refusals = {{"", "内容", str(R.string.please_input_title)},
				{new String(new char[101]).replace('\0', '题'), "内容", str(R.string.title_too_much)},
				{"标题", "", str(R.string.please_input_content)},
				{"标题", new String(new char[1001]).replace('\0', '字'), str(R.string.content_too_much)}};
		for (String[] refusal : refusals) {
			type(add, R.id.title, refusal[0]);
			type(add, R.id.content, refusal[1]);
			shadowOf(add).clickMenuItem(R.id.action_confirm);
			assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
		}
		type(add, R.id.title, "吐槽一下");
		type(add, R.id.content, "卡顿[流泪]");
		add.findViewById(R.id.label_tucao).performClick();
		// Choosing the tucao label leaves the feedback label unselected, so the topic goes under
		// one label.
		assertFalse(add.findViewById(R.id.label_feedback).isSelected());
		shadowOf(add).clickMenuItem(R.id.action_confirm);
		// A wrong code for user 20001 gets the auth-code error and stores nothing. The second
		// confirm uses the real code.
		confirmAuthCode(20001, "0000");
		waitForToast(str(R.string.auth_code_error));

		shadowOf(add).clickMenuItem(R.id.action_confirm);
		confirmAuthCode(20001, null);
		waitForToast(str(R.string.commit_success));
		assertTrue(add.isFinishing());
		// The tucao list now starts with the new topic. The unfiltered list has 3 topics: the 2
		// listed before plus this one.
		OfficialTopicListResult tucao = TopicRequests.getOfficialTopics(30, 0, str(R.string.tucao)).executeSync();
		assertEquals("吐槽一下", tucao.getDataList().get(0).getTitle());
		assertEquals(3, TopicRequests.getOfficialTopics(30, 0, "").executeSync().getDataList().size());
	}

	/** Comments on t1 straight through the server, as another screen would make them. */
	private void addComments(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each comment needs a freshly issued code: this call issues it, and
			// issuedAuthCode(20001) reads it back.
			new RequestBuilder<AuthCodeResult>(AuthCodeResult.class, ApiConfig.getBaseUrl(), "user/auth_code")
					.appendPath(UserInfoHolder.getAccessToken()).executeSync();
			assertTrue(new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "comments/add")
					.appendPath(UserInfoHolder.getAccessToken()).appendPath("t1").addParam("content", "第" + i + "楼")
					.addParam("auth_code", mServer.issuedAuthCode(20001)).executeSync().isSuccess());
		}
	}

	@Test
	public void commentsShowTopicAndPageAndTakeCommentsAndReplies() throws Exception {
		Intent intent = new Intent().putExtra("topic_id", "t1").putExtra("topic_title", "希望增加夜间模式");
		OfficialCommentsActivity guest = open(OfficialCommentsActivity.class, intent);
		// As a guest, confirming on the comments screen shows the login prompt and opens
		// LoginActivity.
		shadowOf(guest).clickMenuItem(R.id.action_confirm);
		assertEquals(str(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		loginAs("fan@liveshow.example", "fan123");
		// 32 comments with a first page of 30 leave 2 for the next page.
		addComments(32);
		ActivityController<OfficialCommentsActivity> controller = Robolectric.buildActivity(OfficialCommentsActivity.class, intent).setup();
		OfficialCommentsActivity comments = controller.get();
		final RefreshLoadLayout layout = (RefreshLoadLayout) comments.findViewById(R.id.official_comment_list);
		final ListView list = layout.getListView();
		waitForRows(list, 30);
		final TextView title = (TextView) comments.findViewById(R.id.title);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "希望增加夜间模式".equals(title.getText().toString());
			}
		});
		// scrolled to its end, the list loads the next page
		layout.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		waitForRows(list, 32);
		// The newest come first, so the comment made first (i = 0) is the last item.
		assertEquals("第0楼", ((OfficialCommentResult.Data) list.getAdapter().getItem(32)).getContent());

		shadowOf(comments).clickMenuItem(R.id.action_confirm);
		FamilyAddCommentActivity add = open(FamilyAddCommentActivity.class, shadowOf(comments).getNextStartedActivity());
		add.findViewById(R.id.btn_commit).performClick();
		assertEquals(str(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		type(add, R.id.content, "同意");
		add.findViewById(R.id.btn_commit).performClick();
		confirmAuthCode(20001, null);
		waitForToast(str(R.string.commit_success));
		// Pausing and resuming reloads the comments, so the list is back to its first page of 30
		// with the new comment at item 1.
		controller.pause().resume();
		waitForRows(list, 30);
		assertEquals("同意", ((OfficialCommentResult.Data) list.getAdapter().getItem(1)).getContent());

		// Row 1 is the new comment, and clicking it opens the reply screen for it.
		list.performItemClick(null, 1, 0);
		FamilyReplyCommentActivity reply = open(FamilyReplyCommentActivity.class, shadowOf(comments).getNextStartedActivity());
		type(reply, R.id.content, "谢谢");
		reply.findViewById(R.id.btn_commit).performClick();
		confirmAuthCode(20001, null);
		waitForToast(str(R.string.commit_success));
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After the reload, item 1 is the reply, and its replyTo holds the nick of the
				// author it answers.
				return "土豪粉".equals(((OfficialCommentResult.Data) list.getAdapter().getItem(1)).getReplyTo());
			}
		});
		assertEquals("谢谢", ((OfficialCommentResult.Data) list.getAdapter().getItem(1)).getContent());
	}
}
