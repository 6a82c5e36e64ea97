/*
 * Draws each comment of the loaded OfficialCommentResult. The first line joins the nickname and a
 * month-day time with two spaces. The second holds the content, wrapped in the comment_reply_to
 * string when the comment replies to someone.
 */
package com.rallerex.activity.adapter;

import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.OfficialCommentResult;
import com.xiuba.lib.util.ExpressionUtils;

/**
 * Rows of comments: author and time, then the text (with the name it replies to).
 */
public class OfficialCommentAdapter extends ListResultAdapter<OfficialCommentResult> {
	public OfficialCommentAdapter(ListView listView) {
		super(listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(mListView.getContext(), R.layout.official_comment_item, null);
		OfficialCommentResult.Data comment = getResult().getDataList().get(position);
		((TextView) view.findViewById(R.id.comment_item_user)).setText(comment.getNickName() + "  "
				+ DateFormat.format("MM-dd kk:mm", comment.getTimeStamp()));
		TextView content = (TextView) view.findViewById(R.id.comment_item_content);
		// A null replyTo gives the bare content; otherwise the string resource is formatted with
		// the reply-to name and then the content.
		SpannableStringBuilder text = new SpannableStringBuilder(comment.getReplyTo() == null ? comment.getContent()
				: view.getResources().getString(R.string.comment_reply_to, comment.getReplyTo(), comment.getContent()));
		// ExpressionUtils.parse runs over the whole builder, from 0 to its length, with colour
		// 0xFF333333 (opaque dark grey), before setText shows the builder.
		ExpressionUtils.parse(view.getContext(), content, text, 0, text.length(), 0xFF333333, R.array.array_expression);
		content.setText(text);
		return view;
	}
}
