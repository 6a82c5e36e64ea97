package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * One message to the user (a notice or a reminder): its id, text, time and whether it was read.
 */
public class MessageData implements Serializable {
	protected String _id;
	private String content;
	private long timestamp;
	protected boolean read;

	public String getContent() {
		return content;
	}

	public long getTimeStamp() {
		return timestamp;
	}

	public boolean isRead() {
		return read;
	}
}
