/*
 * Posts the share as a Sina Weibo status through HttpPoster, using the access token held by the
 * handler. It picks the text-only endpoint or the picture-upload endpoint based on the title, then
 * turns the JSON reply into a ShareResult. getTokenPrefsName gives the preferences name used for
 * this platform's token.
 */
package com.rallerex.activity.share.platform;

import android.app.Activity;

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

/**
 * Posts the message to the Sina Weibo HTTP API with the saved access token; a non-empty title is
 * a local picture uploaded with it.
 */
public final class SinaWeiboShareHandler extends ShareHandler {
    private Activity activity;

    public SinaWeiboShareHandler(String appKey, Activity activity) {
        super(appKey);
        this.activity = activity;
    }

    @Override
    public ShareResult performShare(ShareInfo shareInfo, ShareCallback shareCall) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both requests carry the token, with the message as the status text.
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        params.add(new BasicNameValuePair("status", shareInfo.getMessage()));
        String resp;
        // An empty title means there is no picture, so only the text is posted.
        if (StringUtil.isEmpty(shareInfo.getTitle())) {
            resp = HttpPoster.post("https://api.weibo.com/2/statuses/update.json", params);
        } else {
            // The title is sent as "pic" in a separate pair array, apart from the text params.
            resp = HttpPoster.post("https://api.weibo.com/2/statuses/upload.json", params,
                    new NameValuePair[] { new BasicNameValuePair("pic", shareInfo.getTitle()) });
        }
        // The new weibo's id comes back on success, an error_code otherwise.
        ShareResult result = new ShareResult();
        // The failure message is set first, so a failed post, an empty reply or a reply that is
        // not JSON all end as failure.
        result.setMessage(activity.getString(R.string.sina_weibo_share_fail));
        try {
            // Success needs a reply that parses as JSON with an "id" field; a reply carrying only
            // error_code stays a failure.
            if (!StringUtil.isEmpty(resp) && new JSONObject(resp).has("id")) {
                result.markSuccess();
                result.setMessage(activity.getString(R.string.sina_weibo_share_success));
            }
        } catch (JSONException e) {
            // A JSONException is printed and the result keeps its failure message.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getTokenPrefsName() {
        return "SINA_WEIBO_ktv_TOKEN";
    }
}
