package standin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the live room's video and audio player (the decoding device and its renderer): it
 * shows nothing and reports that it plays the stream it was given until stopped.
 */
public class LivePlayer extends View {
	private String mStream;

	public LivePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void play(String stream) {
		mStream = stream;
	}

	public void stop() {
		mStream = null;
	}

	public boolean isPlaying() {
		return mStream != null;
	}
}
