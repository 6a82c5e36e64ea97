/*
 * Outcome of one share: code 1 means success and any other code means failure, and the message is
 * shown to the user. The no-argument constructor starts as a failure with an empty message.
 */
package com.rallerex.activity.share.platform;

public final class ShareResult {
    private int code;
    private String message;

    public ShareResult() {
        code = 0;
        message = "";
    }

    public ShareResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public void markSuccess() {
        code = 1;
    }

    public String getMessage() {
        return message;
    }
}
