/*
 * Serializable holder for one share request, filled through setters and read by the channel
 * handlers. The handlers read different fields. The QQ handler uses imageUrl and the QZone handler
 * uses thumbUrl, and both read targetUrl and userName. The QQ Weibo and system handlers read title
 * as a local image path.
 */
package com.rallerex.activity.share;

import java.io.Serializable;

public final class ShareInfo implements Serializable {
    private String imageUrl;
    /**
     * The QZone handler sends this as the single entry of its image list.
     */
    private String thumbUrl;
    private String targetUrl; 
    private String message; // 分享的内容，及短信分享的消息题
    private String title;
    private String userName; // 用户名
    private long timestamp;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Only the image URL and the message are included, so title, target and user name never appear
     * in the string.
     */
    public String toString() {
        return "ShareInfo{" +
                "mShareImageUrl='" + imageUrl + "\'" +
                ", mShareMessage='" + message + "\'" +
                '}';
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUrl(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimestamp() {
        return timestamp;
    }
    
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	
	public String getUserName() {
        return userName;
    }
	
	public String getTargetUrl() {
		return targetUrl;
	}
}
