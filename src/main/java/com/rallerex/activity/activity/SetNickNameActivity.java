/*
 * Lets the user change their nickname. The edit field is prefilled with the current name. On
 * submit, a name that passes LoginManager.checkNickName is written into the held user info and
 * uploaded, provided the device is connected. The screen listens on DataCenter for the upload's
 * success or failure event: success shows a toast, calls ActivityRefresher.refresh and closes the
 * screen, while failure only shows a toast. The mUploading flag keeps the listener registered past
 * onDestroy until the pending answer arrives.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;

/**
 * 设置昵称
 */
public class SetNickNameActivity extends BaseSlideClosableActivity implements View.OnClickListener, DataChangeListener {

    /**
     * Current user info, loaded in onCreate and used only to prefill the field.
     */
    private UserInfoResult.Data mUserInfoData;
    /** Set while an upload waits for its answer, which this screen hears even once closed. */
    private boolean mUploading;

    @Override
    protected void hideInputSoft() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text also fires the text watcher, which hides this button and greys the
            // submit button.
            case R.id.user_nickname_delete_btn:
                ((EditText) findViewById(R.id.id_nickname_edittext)).setText("");
                break;
            case R.id.id_set_nickname_btn:
                String nickName = ((EditText) findViewById(R.id.id_nickname_edittext)).getText().toString();
                if (LoginManager.checkNickName(nickName, true)) {
                    if (isConnected()) {
                        // The new name is written into the held user info object before the
                        // upload, and the upload sends that same object.
                        UserInfoHolder.getUserInfo().getData().setNickName(nickName);
                        ActivityRefresher.uploadUserInfo(UserInfoHolder.getUserInfo(), 0);
                        mUploading = true;
                        // The screen closes once the upload succeeds (onDataChanged).
                    }
                }
                break;
        }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_nickname);
        mUserInfoData = UserInfoHolder.getUserInfo().getData();
        ((EditText) findViewById(R.id.id_nickname_edittext)).setText(mUserInfoData.getNickName());
        findViewById(R.id.id_set_nickname_btn).setOnClickListener(this);
        findViewById(R.id.user_nickname_delete_btn).setOnClickListener(this);
        ((EditText) findViewById(R.id.id_nickname_edittext)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if ("".equals(s.toString())) {
                    findViewById(R.id.user_nickname_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.user_nickname_delete_btn).setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                setButtonStyle();
            }
        });
        // Applies the style once for the prefilled name, because the watcher is added after
        // setText and only reacts to later changes.
        setButtonStyle();
        // Registered for both outcomes of any user-info upload. onDataChanged does not check
        // mUploading, so an upload started elsewhere also reaches it while it is registered.
        DataCenter.getInstance().register(DataEvent.UPLOAD_USER_INFO_SUCCESS, this);
        DataCenter.getInstance().register(DataEvent.UPLOAD_USER_INFO_FAIL, this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this listener from both upload events, unless an upload still waits for its
        // answer: onDataChanged removes it then.
        if (!mUploading) {
            DataCenter.getInstance().unregister(this);
        }
    }
    
    private void setButtonStyle() {
        // Only the background changes: the button stays clickable, and an empty name still goes to
        // checkNickName on click.
        if (((EditText) findViewById(R.id.id_nickname_edittext)).getText().toString().equals("")) {
            findViewById(R.id.id_set_nickname_btn).setBackgroundResource(R.color.btn_cannot_click);
        } else {
            findViewById(R.id.id_set_nickname_btn).setBackgroundResource(R.drawable.xml_purple_btn);
        }
    }
    
    @Override
    public void onDataChanged(DataEvent eventCode, Object info) {
        // Clearing the flag first lets a later onDestroy unregister normally; if the screen is
        // already destroyed, the listener is removed here instead.
        mUploading = false;
        if (isDestroyed()) {
            DataCenter.getInstance().unregister(this);
        }
        if (eventCode.equals(DataEvent.UPLOAD_USER_INFO_SUCCESS)) {
            ToastUtils.show(R.string.modify_nick_name_success, Toast.LENGTH_SHORT);
            ActivityRefresher.refresh(this);
            finish();
        } else if (eventCode.equals(DataEvent.UPLOAD_USER_INFO_FAIL)) {
            ToastUtils.show(R.string.modify_nick_name_fail, Toast.LENGTH_SHORT);
        }
    }
    
}
