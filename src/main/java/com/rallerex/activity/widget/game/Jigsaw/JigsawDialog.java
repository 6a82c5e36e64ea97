package com.rallerex.activity.widget.game.Jigsaw;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.util.DisplayUtil;

import java.util.Random;

/**
 * The star's jigsaw: the picture cut in gridX x gridY tiles, the last left out and the rest
 * shuffled; a tap on a tile beside the gap slides it there. Solved when every tile is back in
 * place: the listener hears the steps taken, and when the dialog closes.
 */
public class JigsawDialog extends Dialog implements View.OnClickListener {

	public interface OnJigsawListener {
		void onJigsawClosed();

		void onJigsawSolved(int step);
	}

	private final int mGridX;
	private final Bitmap[] mTiles;
	/** The tile each cell shows. */
	private final int[] mCells;
	private final GridLayout mBoard;
	private final TextView mStepText;
	private int mGap;
	private int mStep;
	private boolean mSolved;
	private OnJigsawListener mListener;

	public JigsawDialog(Context context, String nickName, String title, Bitmap picture, int gridX, int gridY) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_jigsaw_dialog);
		((TextView) findViewById(R.id.id_jigsaw_title)).setText(context.getString(R.string.jigsaw_title, nickName, title));
		mStepText = (TextView) findViewById(R.id.id_jigsaw_steps);
		mBoard = (GridLayout) findViewById(R.id.id_jigsaw_board);
		mBoard.setColumnCount(gridX);
		findViewById(R.id.id_jigsaw_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onJigsawClosed();
				}
			}
		});

		mGridX = gridX;
		int count = gridX * gridY;
		mTiles = new Bitmap[count];
		mCells = new int[count];
		int tileWidth = picture.getWidth() / gridX;
		int tileHeight = picture.getHeight() / gridY;
		int cellWidth = DisplayUtil.dpToPx(240) / gridX;
		int cellHeight = cellWidth * tileHeight / tileWidth;
		for (int i = 0; i < count; i++) {
			mTiles[i] = Bitmap.createBitmap(picture, i % gridX * tileWidth, i / gridX * tileHeight, tileWidth, tileHeight);
			mCells[i] = i;
			ImageView cell = new ImageView(context);
			cell.setScaleType(ImageView.ScaleType.FIT_XY);
			cell.setOnClickListener(this);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = cellWidth;
			params.height = cellHeight;
			params.setMargins(1, 1, 1, 1);
			mBoard.addView(cell, params);
		}
		// shuffled by moves from the solved picture, so that it can be solved
		mGap = count - 1;
		Random random = new Random();
		for (int moves = 0; moves < count * 20 || isSolved(); moves++) {
			int[] next = {mGap - 1, mGap + 1, mGap - gridX, mGap + gridX};
			int cell = next[random.nextInt(4)];
			if (isBeside(cell)) {
				slide(cell);
			}
		}
		showCells();
	}

	public void setOnJigsawListener(OnJigsawListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int cell = mBoard.indexOfChild(v);
		if (mSolved || !isBeside(cell)) {
			return;
		}
		slide(cell);
		mStep++;
		mSolved = isSolved();
		showCells();
		if (mSolved && mListener != null) {
			mListener.onJigsawSolved(mStep);
		}
	}

	/** Whether the cell is on the board, next to the gap. */
	private boolean isBeside(int cell) {
		if (cell < 0 || cell >= mCells.length) {
			return false;
		}
		int dx = Math.abs(cell % mGridX - mGap % mGridX);
		int dy = Math.abs(cell / mGridX - mGap / mGridX);
		return dx + dy == 1;
	}

	private void slide(int cell) {
		mCells[mGap] = mCells[cell];
		mCells[cell] = mCells.length - 1;
		mGap = cell;
	}

	private boolean isSolved() {
		for (int i = 0; i < mCells.length; i++) {
			if (mCells[i] != i) {
				return false;
			}
		}
		return true;
	}

	/** Each cell shows its tile; the gap shows nothing until the picture is whole. */
	private void showCells() {
		for (int i = 0; i < mCells.length; i++) {
			ImageView cell = (ImageView) mBoard.getChildAt(i);
			cell.setImageBitmap(i == mGap && !mSolved ? null : mTiles[mCells[i]]);
			cell.setTag(mCells[i]);
		}
		mStepText.setText(getContext().getString(mSolved ? R.string.jigsaw_solved : R.string.jigsaw_steps, mStep));
	}
}
