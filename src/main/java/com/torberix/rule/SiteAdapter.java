/*
 * Shows SiteEntry rows from the list passed in, which it keeps by reference, so the owner changes
 * that list and then calls notifyDataSetChanged. Each row shows name with version, the siteindex,
 * and a checkbox only for checkable entries.
 */
package com.torberix.rule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.style.CommAdapterStyle;
import com.aareades.R;

import java.util.List;

public class SiteAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List sites;
	private boolean checkable = false;

	public SiteAdapter(LayoutInflater inflater, List sites) {
		super();
		this.inflater = inflater;
		this.sites = sites;

		CommAdapterStyle.load(inflater.getContext());
	}

	/**
	 * Returns null past the end; getItemId returns -1 there.
	 */
	public SiteEntry getSite(int position) {
		return position < sites.size() ? ((SiteEntry) sites.get(position))
				: null;
	}

	@Override
	public int getCount() {

		return sites.size();
	}

	@Override
	public Object getItem(int position) {

		return getSite(position);
	}

	@Override
	public long getItemId(int position) {

		return position < sites.size() ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteEntry site = (SiteEntry) sites.get(position);
		View cv;
		if (convertView != null && convertView.getId() == R.layout.b9) {
			cv = convertView;
		} else {
			cv = inflater.inflate(R.layout.b9, parent, false);
		}
		// A holder stored in the view's tag is built and styled once per new view, then reused.
		SiteViewHolder holder = (SiteViewHolder) cv.getTag();
		if (holder == null) {

			holder = new SiteViewHolder(this);
			holder.checkBox = (CheckBox) cv.findViewById(R.id.gj);
			holder.nameText = (TextView) cv.findViewById(R.id.gh);
			holder.indexText = (TextView) cv.findViewById(R.id.gi);

			// The checkbox takes no clicks itself; it only mirrors site.checked.
			holder.checkBox.setClickable(false);

			cv.setTag(holder);


			CommAdapterStyle.applyBackground(cv);
			CommAdapterStyle.applyTextColor(holder.nameText);
			CommAdapterStyle.applyTextColor(holder.checkBox);
			CommAdapterStyle.applyTextColor(holder.indexText);

		}

		if (site != null) {

			holder.checkBox.setChecked(site.checked);
			// For example, sitename Foo at version 3 shows "Foo    3".
			holder.nameText.setText(site.site.sitename + "    "
					+ site.site.version);
			holder.indexText.setText(site.site.siteindex);

			if (site.checkable) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

		}

		return cv;
	}
}
