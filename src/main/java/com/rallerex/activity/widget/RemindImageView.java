/*
 * Draws as a plain ImageView: both constructors call init, and init, refresh and the two private
 * methods all have empty bodies, so calling refresh has no effect.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RemindImageView extends ImageView {

    public RemindImageView(Context context) {
        super(context);
        this.init();
    }


    public RemindImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
    }

    public void refresh() {
    }

    private void requestUnReadMsgCount() {
    }

    private void update() {
    }
}
