/*
 * Adapts a list of ReadPosition chapters for a ListView. Each row shows its one-based number, the
 * chapter's offset as a percentage of the total file size, and the chapter's title.
 */
package com.torberix.lbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aareades.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChapterListAdapter2 extends BaseAdapter {

	private ArrayList chapters;

	private long totalSize = 0;

	protected DecimalFormat percentFormat = new DecimalFormat("###0.00");

	private LayoutInflater inflater;

	public ChapterListAdapter2(Context context, ArrayList inChapters,
			long inSize) {
		inflater = LayoutInflater.from(context);
		chapters = inChapters;
		totalSize = inSize;
	}

	public int getCount() {
		if (chapters != null) {
			return chapters.size();
		}
		return 0;
	}

	/**
	 * getItem and getItemId return placeholders; callers read chapters from their own list by
	 * position, as ChapterItemClickListener does.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in; the holder stored as the
		// view's tag spares a findViewById on each reuse.
		if (convertView == null) {
			holder = new ChapterViewHolder();
			convertView = inflater.inflate(R.layout.al, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.e1);
			convertView.setTag(holder);
		} else {
			holder = (ChapterViewHolder) convertView.getTag();
		}
		ReadPosition chapter = (ReadPosition) chapters.get(position);
		if (chapter != null) {
			// position of the chapter in the file as a percentage
			double p = (double) ((double) chapter.offset / (double) totalSize) * 100;
			// For example, offset 2500 in a 10000-byte file gives 25.00, so row index 2 reads "3
			// [25.00%]  " followed by the title.
			holder.titleView
					.setText(((position + 1) + " [" + percentFormat.format(p) + "%]  ")
							+ chapter.title);
		}
		return convertView;
	}
}
