/*
 * Shares through the Android system chooser using an ACTION_SEND intent. It needs no token, so the
 * constructor marks it as never expiring. The given context must be an Activity, because
 * performShare casts it in order to start the chooser for a result.
 */
package com.rallerex.activity.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallerex.activity.R;
import com.rallerex.activity.share.ShareInfo;
import com.xiuba.sdk.util.StringUtil;

import java.io.File;

public final class SystemShareHandler extends ShareHandler {
    private Context mContext;
    
    public SystemShareHandler(Context context) {
        mContext = context;
        markNeverExpires();
    }
    
    @Override
    public ShareResult performShare(ShareInfo shareInfo, ShareCallback shareCall) {
        
        String shareMessage = shareInfo.getMessage();
        // The ShareInfo title is read as a local file path. When it is non-empty the file is
        // attached as the stream; otherwise only text is sent.
        String imagePath = shareInfo.getTitle();
        
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        
        String shareTitle = mContext.getString(R.string.share_title);
        
        if (!StringUtil.isEmpty(imagePath)) {
            Uri uri = Uri.fromFile(new File(imagePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        
        intent.putExtra("sms_body", shareMessage);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) mContext).startActivityForResult(
                Intent.createChooser(intent, "ktv"), 1);
        // Returning null makes the base deliverResult skip the callback, so the chooser's outcome
        // is never reported to the caller.
        return null;
    }
    
}
