/*
 * Shows a web page in a WebView, titled with the launching Intent's "title" extra. The URL is the
 * "click_url" extra; when that is empty, it is the API base URL followed by the notice_url string
 * formatted with the "id" extra. Back presses step back through the page history before the screen
 * closes, and finishing the last activity on the stack reopens EntryActivity.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.sdk.util.StringUtil;

public class BannerActivity extends BaseSlideClosableActivity
{
    private WebView mWebView;
    
    private void initTitle()
    {
        mActionBar.setTitle(getIntent().getStringExtra("title"));
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // At most one activity left on the stack means this screen is the only one, so the entry
        // screen is started to keep something open.
        if (ActivityStack.getInstance().getActivities().size() <= 1)
        {
            Class<?> targetClass =
                RechargeLauncher.loadClass("com.rallerex.activity.activity.EntryActivity",
                                           "com.rallerex.activity.activity.EntryActivity");
            // The null check skips the relaunch when loadClass returns no class.
            if (targetClass != null)
            {
                startActivity(new Intent(this, targetClass));
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_banner);
        initTitle();
        mWebView = (WebView)findViewById(R.id.id_web_view);
        
        String clickUrl = getIntent().getStringExtra("click_url");
        
        if (StringUtil.isEmpty(clickUrl))
        {
            // A missing "id" extra gives the default 0, which is formatted into the notice path.
            long targetId = getIntent().getLongExtra("id", 0);
            clickUrl = ApiConfig.getBaseUrl() + getString(R.string.notice_url, targetId);
        }
        
        mWebView.loadUrl(clickUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only while the WebView has history; otherwise the default handling
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
