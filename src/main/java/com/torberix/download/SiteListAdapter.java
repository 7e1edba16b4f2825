/*
 * List adapter that shows each site as a row holding a checkbox for its in-use flag and its name.
 * getView reuses a row when it can and caches the two child views in a SiteViewHolder set as the
 * row's tag, so each row is found and styled once. Positions past the end give null from getSite
 * and getItem and -1 from getItemId.
 */
package com.torberix.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.download.booksite.SiteInfo;
import com.torberix.style.CommAdapterStyle;
import com.aareades.R;

import java.util.List;

public class SiteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List sites;
	private boolean checked = false;

	public SiteListAdapter(LayoutInflater inflater, List sites) {
		super();
		this.inflater = inflater;
		this.sites = sites;
		// Loads the shared row style from the inflater's context before any row is built.
		CommAdapterStyle.load(inflater.getContext());
	}

	public SiteInfo getSite(int postion) {
		if (postion < sites.size())
			return (SiteInfo) sites.get(postion);
		else
			return null;
	}

	public boolean isChanged() {
		return checked;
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
		if (position < sites.size()) {
			return position;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteInfo info = (SiteInfo) sites.get(position);
		View view = convertView;

		// convertView is reused only when its view id equals R.layout.c5; any other view leads to
		// a fresh inflate.
		if (view != null && view.getId() == R.layout.c5) {

		} else {
			view = inflater.inflate(R.layout.c5, parent, false);
		}

		// A freshly inflated row has no tag, so a holder is created, filled and styled once for
		// it; reused rows keep their holder.
		SiteViewHolder holder = (SiteViewHolder) view.getTag();
		if (holder == null) {
			holder = new SiteViewHolder(this);
			holder.checkBox = (CheckBox) view.findViewById(R.id.gj);
			holder.nameView = (TextView) view.findViewById(R.id.gh);
			CommAdapterStyle.applyBackground(view);
			CommAdapterStyle.applyTextColor(holder.nameView);
			CommAdapterStyle.applyTextColor(holder.checkBox);
			view.setTag(holder);
		}

		// A null entry skips binding, so the row keeps its current checkbox state and text.
		if (info != null) {
			holder.checkBox.setChecked(info.isInuse());
			holder.nameView.setText(info.getName());
		}

		return view;
	}

}
