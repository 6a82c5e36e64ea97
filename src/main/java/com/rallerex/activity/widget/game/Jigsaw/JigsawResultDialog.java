package com.rallerex.activity.widget.game.Jigsaw;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows how the jigsaw ended for this user: won or lost. A tap closes it.
 */
public class JigsawResultDialog extends Dialog {

	public JigsawResultDialog(Context context, int drawableRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(context);
		image.setImageResource(drawableRes);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(image);
		setCanceledOnTouchOutside(true);
	}
}
