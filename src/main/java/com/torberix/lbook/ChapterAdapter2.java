/*
 * Shows ReadPosition entries as chapter-title rows and highlights one of them. New rows are
 * inflated and styled once through CommAdapterStyle, then tagged with a ChapterViewHolder2 that
 * recycled rows reuse. setSelectedPosition only stores the index, which shows the next time rows
 * are bound.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.style.CommAdapterStyle;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.List;

public class ChapterAdapter2 extends ArrayAdapter {

	/**
	 * Highlighted row index; -1 matches no position, so no row is highlighted at first.
	 */
	private int selectedPosition = -1;

	public ChapterAdapter2(Context context, int resource,
			List objects) {
		super(context, resource, objects);
		CommAdapterStyle.load(context);
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReadPosition chapter = (ReadPosition) getItem(position);
		Activity act = (Activity) getContext();
		ChapterViewHolder2 holder = null;
		if (convertView != null) {
			holder = (ChapterViewHolder2) convertView.getTag();
		} else {
			LayoutInflater view = act.getLayoutInflater();
			convertView = (View) view.inflate(R.layout.u, null);
			holder = new ChapterViewHolder2(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.ci);
			float scale = AppSettings.listScale;
			CommAdapterStyle.applyBackground(convertView);
			CommAdapterStyle.applyTextColor(holder.titleView);
			convertView.setTag((Object) holder);
		}
		if (chapter != null) {
			holder.titleView.setText(chapter.title.trim());
		}
		// Colors are set on every bind, not only for new rows, because a recycled row may still
		// show the highlight of its previous position.
		if (selectedPosition == position) {
			convertView.setBackgroundResource(R.drawable.a6);
			holder.titleView.setTextColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.titleView.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
