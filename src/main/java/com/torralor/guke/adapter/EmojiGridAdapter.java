/*
 * Grid adapter over a fixed list of emoji strings. Each cell is a new centred TextView, and a
 * click on it writes that emoji into the given EditText, replacing any selected text.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The emoji grid of the compose screen: a tapped emoji goes into the edit box at the cursor.
 */
public class EmojiGridAdapter extends BaseAdapter {
	/**
	 * One grid cell per entry, in this order; getCount follows the array length.
	 */
	private static final String[] EMOJI = { "😀", "😂", "😊", "😍",
			"😎", "😭", "😡", "😱", "😴", "🙄",
			"🤔", "👍", "👎", "👏", "🙏", "💪",
			"📈", "📉", "💰", "🔥", "❤️" };
	private Context context;
	private EditText editText;

	public EmojiGridAdapter(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	public int getCount() {
		return EMOJI.length;
	}

	public String getItem(int position) {
		return EMOJI[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is not reused.
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		view.setText(EMOJI[position]);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative selection, as when the box has no cursor, is taken as 0 so replace
				// gets a valid range.
				int start = Math.max(editText.getSelectionStart(), 0);
				int end = Math.max(editText.getSelectionEnd(), 0);
				// min and max put the ends in order, because a selection dragged backwards has its
				// start after its end; e.g. start 5 and end 2 replaces 2 to 5.
				editText.getText().replace(Math.min(start, end), Math.max(start, end), EMOJI[position]);
			}
		});
		return view;
	}
}
