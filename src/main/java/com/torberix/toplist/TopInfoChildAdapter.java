/*
 * Turns a group's TopInfo entries into styled buttons for a grid. Each button click is passed to a
 * TopInfoChildClickListener with its position and entry. sitename and siteindex must be set by the
 * owning adapter before the grid binds, because they go into the launched TopTableActivity and the
 * search dialog. The context is cast to Activity, so it must be one.
 */
package com.torberix.toplist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.dialog.BrowserDialog;
import com.torberix.download.dialog.SearchDialog;
import com.torberix.style.TopChildStyle;
import com.aareades.R;

import java.util.List;

public class TopInfoChildAdapter extends ArrayAdapter {
	private BrowserDialog bookDiscoveryDialog;

	private SearchDialog bookDiscoveryInputDialog;

	private String sitename;

	private String siteindex;

	public TopInfoChildAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}

	/**
	 * A new search dialog is built on each call. It closes on an outside touch, and keys go to a
	 * MenuKeyDismissListener.
	 */
	private void createBookDiscoveryInputDialog() {

		bookDiscoveryInputDialog = new SearchDialog(getContext(), R.style.f);
		bookDiscoveryInputDialog.setCanceledOnTouchOutside(true);
		bookDiscoveryInputDialog
				.setOnKeyListener(new MenuKeyDismissListener(this));

	}

	final void startTopActivity(String topname) {
		Activity activity = (Activity) getContext();
		// The ranking table opens only when the network and proxy check passes; otherwise a
		// settings dialog is shown.
		if (BookFileUtil.checkNetworkAndProxy(activity)) {
			Intent intent = new Intent();

			intent.setClass(activity, TopTableActivity.class);

			Bundle bundle = new Bundle();
			// TopTableActivity receives the ranking name and this grid's site name as extras.
			bundle.putString("TopName", topname);
			bundle.putString("SiteName", sitename);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 0);
		} else {
			BookFileUtil.showSettingsDialog(activity, AareadApp
					.getResourceText(R.string.t2), AareadApp
					.getResourceText(R.string.t1));
		}
	}

	public String getSitename() {
		return sitename;
	}

	/**
	 * A recycled button gets the label and the click listener of its new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ButtonViewHolder holder;
		Button tempview = null;

		TopInfo topinfo = (TopInfo) getItem(position);
		if (convertView != null) {
			holder = (ButtonViewHolder) convertView.getTag();
			holder.button.setText(topinfo.getName());
		} else {
			// The text size of 14 and the child style are applied only when a new button is
			// created. Recycled buttons keep them.
			tempview = new Button(getContext());
			convertView = tempview;
			tempview.setTextSize(14);

			holder = new ButtonViewHolder();
			holder.button = tempview;
			TopChildStyle.applyStyle(getContext(), null, tempview);

			holder.button.setText(topinfo.getName());
			tempview.setTag(holder);
		}
		// The listener is replaced on every bind, so a click always reports the position and entry
		// now shown.
		holder.button.setOnClickListener(new TopInfoChildClickListener(
				this, position, topinfo));

		return convertView;
	}

	public void setSiteindex(String siteindex) {
		this.siteindex = siteindex;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public void showBookDiscoveryInputDialog() {
		this.createBookDiscoveryInputDialog();

		if (bookDiscoveryInputDialog.isShowing()) {
			bookDiscoveryInputDialog.cancel();
		} else {
			bookDiscoveryInputDialog.show();
			// The site is selected after the dialog is shown, using the name and index set by the
			// owning adapter.
			bookDiscoveryInputDialog.selectSite(sitename, siteindex);
		}

	}
}
