package com.rallerex.activity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

/**
 * My messages: the system notices and the reminders, one tab each. The extra "force_refresh"
 * reloads the lists; "show_remind" opens on the reminders.
 */
public class MessageActivity extends BaseSlideClosableActivity implements ScrollableTabGroup.OnTabChangedListener {
	public static final String SHOW_REMIND = "show_remind";
	/** The tabs' fragments, by class name, with their tags. */
	private static final String[] PAGES = {"com.rallerex.activity.fragment.NoticeFragment",
			"com.rallerex.activity.fragment.RemindFragment"};
	private static final String[] TAGS = {"NoticeFragment", "RemindFragment"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message);
		mActionBar.setTitle(R.string.my_message);
		ScrollableTabGroup tabs = (ScrollableTabGroup) findViewById(R.id.message_tabs);
		tabs.setOnTabChangedListener(this);
		int index = getIntent().getBooleanExtra(SHOW_REMIND, false) ? 1 : 0;
		tabs.setSelectedIndex(index);
		showPage(index);
	}

	@Override
	public void onTabChanged(ScrollableTabGroup group, View tab, int index) {
		showPage(index);
	}

	private void showPage(int index) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.message_container, Fragment.instantiate(this, PAGES[index]), TAGS[index]).commit();
	}
}
