/*
 * Shows the logged-out side menu: entries that register or log in (through other activities or the
 * Tencent SDK), navigation entries that ask a PageOpenListener to open a page, and a label with
 * the online visitor count. onFinishInflate routes every click to onClick, highlights the plaza
 * entry and the count label, and requests the count. onComplete requests the count again, and
 * onActivityResult calls it after a successful result with request code 60. onClick keeps the
 * highlighted entry in selectedView. initTencent and setPageListener must be called before the
 * login or navigation entries are tapped, because onClick dereferences tencent, activity and
 * pageListener.
 */
package com.rallerex.activity.widget.main.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.activity.LoginActivity;
import com.rallerex.activity.activity.RegisterActivity;
import com.rallerex.activity.activity.SettingsActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.constants.type.PageType;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.CountFormatter;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.model.OnlineVisitorCountResult;
import com.xiuba.lib.ui.PageOpenListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

import org.json.JSONObject;

/**
 * 左边菜单 未登录
 */
public class LeftMenuUnloginPage extends LinearLayout implements View.OnClickListener,
		CompletionListener {

	/**
	 * Assigned in onFinishInflate. clearSelection and onComplete dereference it, so neither may
	 * run before inflation.
	 */
	private TextView onlineCountView;
	/**
	 * The highlighted navigation entry. It starts as the plaza entry, and the plaza entry and the
	 * count label are always highlighted together.
	 */
	private View selectedView;
	private PageOpenListener pageListener;
	/**
	 * Created by initTencent and null until then.
	 */
	private Tencent tencent;
	/**
	 * The host activity. Authorization results started from here are delivered to this activity,
	 * not to this view.
	 */
	Activity activity;

	public LeftMenuUnloginPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unselects every navigation entry and the count label, so that onClick can then select the
	 * new entry alone.
	 */
	private void clearSelection() {
		findViewById(R.id.plaza_unlogin).setSelected(false);
		findViewById(R.id.rank_top_unlogin).setSelected(false);
		findViewById(R.id.setting_unlogin).setSelected(false);
		findViewById(R.id.app_recommend).setSelected(false);
		onlineCountView.setSelected(false);
	}

	/** 打开默认的页面 */
	public final void openDefaultPage() {
		// performClick goes through onClick, so the plaza page is requested and the highlight is
		// reset just as if the user had tapped it. pageListener must already be set.
		selectedView = findViewById(R.id.plaza_unlogin);
		selectedView.performClick();
	};

	/**
	 * 登录返回回调
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 60 only refreshes the count, and only on RESULT_OK. Any other code,
		// including code 1 from the sina_login entry, goes to LoginManager.handleAuthResult, and a
		// false return shows the login-failure toast.
		if (requestCode == 60) {
			if (resultCode == Activity.RESULT_OK) {
				onComplete();
			}
		} else {
			if (!LoginManager.handleAuthResult(intent, getContext())) {
				ToastUtils.show(R.string.login_fail, Toast.LENGTH_SHORT);
			}
		}
		// The loading indicator is dismissed in both branches, whether or not the intent carries
		// extras.
		boolean handMe = (intent != null && intent.getExtras() != null);
		if (handMe) {
			LoadingUtils.dismiss();
		} else {
			LoadingUtils.dismiss();
		}
	}

	public final void initTencent(Activity context) {
		this.activity = context;
		// Needs a non-null activity. The same activity is used later for the SDK login and for
		// startActivityForResult.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
	}

	public final void setPageListener(PageOpenListener listener) {
		this.pageListener = listener;
	}

	@Override
	public final void onComplete() {
		// Asynchronous. On success the raw count is replaced in the result by the CountFormatter
		// text, the result is cached under "OnlineVisitorCount", and the label shows it through
		// the online_count string followed by a space. On failure only a toast appears and the
		// label keeps its old text.
		RequestManager.loadOnlineVisitorCount().execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult result) {
				OnlineVisitorCountResult onlineResult = (OnlineVisitorCountResult) result;
				// Because the formatted value is written back into the same data object, the
				// cached result holds the formatted count, not the raw number.
				int count = (int) onlineResult.getData().getOnlineVisitorCount();
				onlineResult.getData().setOnlineVisitorCount(CountFormatter.format(count));
				CacheUtils.getInstance().put("OnlineVisitorCount", onlineResult);
				if (onlineResult != null) {
					onlineCountView.setText(new StringBuilder()
							.append(getResources().getString(R.string.online_count,
									onlineResult.getData().getOnlineVisitorCount())).append(" ")
							.toString());
				}
			}

			@Override
			public void onFailure(BaseResult result) {
				ToastUtils.show("加载失败，请检查网络后重试！", Toast.LENGTH_SHORT);
			}

		});
	}

	@Override
	public void onClick(View view) {
		// Entries that start another activity, or that are not listed, set view to null. This
		// skips the highlight update at the end, so the current entry stays highlighted.
		switch (view.getId()) {
		case R.id.fast_register:
			getContext().startActivity(new Intent(getContext(), RegisterActivity.class));
			view = null;
			break;
		case R.id.qq_login:
			LoadingUtils.dismiss();
			// Ends any earlier SDK session before a new login starts.
			tencent.logout(activity);
			BaseUiListener uiListener = new BaseUiListener() {
				@Override
				protected void onJsonComplete(JSONObject json) {
					// The token and open id from the JSON passed to onComplete go to
					// ActivityRefresher.loginWithQQ. Cancel and error are ignored by
					// BaseUiListener.
					String accessToken = json.optString("access_token");
					String openId = json.optString("openid");
					ActivityRefresher.loginWithQQ(activity, openId, accessToken, "YOUR_QQ_APP_ID");
				}
			};
			tencent.login(activity, "all", uiListener);
			view = null;
			break;
		case R.id.sina_login:
			LoadingUtils.dismiss();
			LoadingUtils.dismiss();
			// Started on the host activity with request code 1 and Authorize_Key 2, so its result
			// arrives through that activity.
			Intent intentSina = new Intent(activity, AuthorizeActivity.class);
			intentSina.putExtra("Authorize_Key", 2);
			activity.startActivityForResult(intentSina, 1);
			view = null;
			break;
		case R.id.ktv_login:
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			view = null;
			break;
		case R.id.plaza_unlogin:
			pageListener.onOpenPageRequested(PageType.PAGE_TYPE_COMMEND_STAR);
			break;
		// The count label opens the same page as the plaza entry and acts as part of it.
		case R.id.online_count:
			pageListener.onOpenPageRequested(PageType.PAGE_TYPE_COMMEND_STAR);
			break;
		case R.id.rank_top_unlogin:
			pageListener.onOpenPageRequested(PageType.PAGE_TYPE_RANK);
			break;
		case R.id.setting_unlogin:
			getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
			view = null;
			break;
		default:
			// Also reached by app_recommend, which is hidden but still has this listener set.
			view = null;
		}
		// A tap on plaza or the count label always highlights both, even if they are already
		// highlighted. For example, a tap on rank while plaza is highlighted clears everything and
		// highlights rank alone, leaving the count label unselected.
		if (view != null && (view.getId() == R.id.online_count || view.getId() == R.id.plaza_unlogin)) {
			clearSelection();
			selectedView.setSelected(false);
			selectedView = findViewById(R.id.plaza_unlogin);
			selectedView.setSelected(true);
			onlineCountView.setSelected(true);
		} else if (view != null && view != selectedView) {
			clearSelection();
			selectedView.setSelected(false);
			selectedView = view;
			selectedView.setSelected(true);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.sina_login).setOnClickListener(this);
		findViewById(R.id.ktv_login).setOnClickListener(this);
		findViewById(R.id.fast_register).setOnClickListener(this);
		findViewById(R.id.plaza_unlogin).setOnClickListener(this);
		findViewById(R.id.rank_top_unlogin).setOnClickListener(this);
		findViewById(R.id.setting_unlogin).setOnClickListener(this);
		findViewById(R.id.app_recommend).setOnClickListener(this);
		// Hidden, but the listener set just above stays in place.
		findViewById(R.id.app_recommend).setVisibility(View.GONE);
		onlineCountView = (TextView) findViewById(R.id.online_count);
		onlineCountView.setOnClickListener(this);
		
		// The initial highlight matches openDefaultPage without calling pageListener, which may
		// still be unset here.
		selectedView = findViewById(R.id.plaza_unlogin);
		selectedView.setSelected(true);
		onlineCountView.setSelected(true);
		// The online count is requested once on inflation and again from onComplete.
		onComplete();
	}

	/**
	 * Turns a successful SDK callback into the onJsonComplete hook that subclasses override.
	 * Cancel and error do nothing.
	 */
	class BaseUiListener implements IUiListener {
		protected void onJsonComplete(JSONObject json) {
		}

		@Override
		public void onComplete(JSONObject json) {
			onJsonComplete(json);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
		}
	}
}
