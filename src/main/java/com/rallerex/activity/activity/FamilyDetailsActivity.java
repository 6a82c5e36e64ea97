package com.rallerex.activity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.xiuba.lib.ui.BaseSlideClosableActivity;

/**
 * A family's details from the extras its caller puts (shortest form: name and notice).
 */
public class FamilyDetailsActivity extends BaseSlideClosableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView notice = new TextView(this);
		notice.setText(getIntent().getStringExtra("family_notice"));
		setContentView(notice);
		mActionBar.setTitle(getIntent().getStringExtra("family_name"));
	}
}
