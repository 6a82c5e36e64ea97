/*
 * Posts to QQ Weibo over its HTTP API from the base background task. The token loaded or saved
 * through the base class supplies the access token, and the openid parsed here is sent alongside
 * it. The handler's appId goes out as the consumer key. performShare chooses the text-only or the
 * picture endpoint, then turns the JSON reply into a ShareResult, which the base class hands to
 * the callback.
 */
package com.rallerex.activity.share.platform;

import android.content.Context;
import android.os.Bundle;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareInfo;
import com.rallerex.activity.share.util.HttpPoster;
import com.xiuba.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class QQWeiboShareHandler extends ShareHandler {
    private Context context;
    private String openId;
    private int retCode;

    public QQWeiboShareHandler(String appKey, Context context) {
        super(appKey);
        this.context = context;
    }

    @Override
    protected void parseToken(Bundle token) {
        super.parseToken(token);
        // Keeps the openid from the token bundle. It is null until loadSavedToken or saveToken has
        // run.
        openId = token.getString("openid");
    }

    @Override
    public ShareResult performShare(ShareInfo shareInfo,
            ShareCallback shareCall) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("oauth_version", "2.a"));
        params.add(new BasicNameValuePair("scope", "all"));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        params.add(new BasicNameValuePair("oauth_consumer_key", getAppId()));
        params.add(new BasicNameValuePair("openid", openId));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("syncflag", "0"));
        params.add(new BasicNameValuePair("content", shareInfo.getMessage()));
        params.add(new BasicNameValuePair("compatibleflag", "0"));
        
        String resp = "";
        // A non-empty title is treated as the picture to upload and goes as the pic file parameter
        // to add_pic. An empty title sends a text-only post to add.
        if (StringUtil.isEmpty(shareInfo.getTitle())) {
            // 发送纯微博
            resp = HttpPoster.post("https://open.t.qq.com/api/t/add",
                    params);
        } else {
            // 发送图片微博
            NameValuePair[] fileParams = new NameValuePair[1];
            List<NameValuePair> fileParamList = new ArrayList<NameValuePair>();
            fileParamList.add(new BasicNameValuePair("pic", shareInfo.getTitle()));
            // The one-slot array is reused by toArray because the list holds exactly one entry.
            fileParams = fileParamList.toArray(fileParams);
            resp = HttpPoster.post("https://open.t.qq.com/api/t/add_pic",
                    params, fileParams);
            
        }
        // The no-argument result starts as a failure (code 0). It is marked successful only when
        // the reply parses and ret is 0.
        ShareResult result = new ShareResult();
        if (StringUtil.isEmpty(resp)) {
            result.setMessage(context.getResources().getString(R.string.qq_weibo_share_fail));
        } else {
            try {
                JSONObject json = new JSONObject(resp);
                // optInt yields 0 when ret is absent, so {"ret":4} fails while {} is treated as
                // success.
                retCode = json.optInt("ret");
                if (retCode == 0) {
                    result.markSuccess();
                    result.setMessage(context.getResources().getString(R.string.qq_weibo_share_success));
                } else {
                    result.setMessage(context.getResources().getString(R.string.qq_weibo_share_fail));
                }
            } catch (JSONException e) {
                // An empty reply and unparsable JSON both report the same failure text as a
                // non-zero ret.
                result.setMessage(context.getResources().getString(R.string.qq_weibo_share_fail));
            }
        }
        
        return result;
    }    
    
    @Override
    public String getTokenPrefsName() {
        // Name of the SharedPreferences file in which the base class keeps this channel's token.
        return "TENTCANT_WEIBO_ktv_TOKEN";
    } 
}
