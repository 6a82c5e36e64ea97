package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.MyMountResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.UserInfoHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的坐骑: the mounts the user owns, with the day each expires.
 */
public class MyMountActivity extends BaseSlideClosableActivity {
	private HashMap<String, Long> mCars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_mount);
		mActionBar.setTitle(R.string.my_mount_title);
		MyMountApi.requestMyMount(UserInfoHolder.getAccessToken()).execute(new ResultCallback<MyMountResult>() {
			@Override
			public void onSuccess(MyMountResult result) {
				mCars = result.getData().getCars();
				if (CacheUtils.getInstance().contains("MountMall")) {
					showMounts();
				} else {
					requestMountList();
				}
			}

			@Override
			public void onFailure(MyMountResult result) {
				((TextView) findViewById(R.id.id_my_mount_hint)).setText(R.string.request_my_mount_info_fail);
			}
		});
	}

	/** The names and pictures are in the shop's list. */
	private void requestMountList() {
		MyMountApi.getMountList().execute(new ResultCallback<MountListResult>() {
			@Override
			public void onSuccess(MountListResult result) {
				CacheUtils.getInstance().put("MountMall", result);
				showMounts();
			}

			@Override
			public void onFailure(MountListResult result) {
				((TextView) findViewById(R.id.id_my_mount_hint)).setText(R.string.request_my_mount_info_fail);
			}
		});
	}

	private void showMounts() {
		List<String> rows = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (MountListResult.MountItem item : ((MountListResult) CacheUtils.getInstance().get("MountMall")).getDataList()) {
			Long expires = mCars == null ? null : mCars.get(String.valueOf(item.getId()));
			if (expires != null) {
				rows.add(getString(R.string.my_mount_item, item.getName(), format.format(new Date(expires))));
			}
		}
		((ListView) findViewById(R.id.id_my_mount_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		TextView hint = (TextView) findViewById(R.id.id_my_mount_hint);
		hint.setText(R.string.no_mount);
		hint.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
