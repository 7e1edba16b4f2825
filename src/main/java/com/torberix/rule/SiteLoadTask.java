/*
 * Rebuilds both site lists. onPreExecute, on the UI thread, empties them, reattaches the adapter
 * chosen by showDownloaded and resets the selection. The background step refreshes RuleManager and
 * runs loadSites, and onPostExecute updates both radio counts.
 */
package com.torberix.rule;

import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class SiteLoadTask extends AsyncTask {
	final ConfigRuleActivity activity;

	SiteLoadTask(ConfigRuleActivity activity) {
		super();
		this.activity = activity;
	}

	protected Boolean loadSitesInBackground(String... params) {
		boolean resume = true;

		try {
			RuleManager.refreshSiteInfos();
			activity.loadSites();
			resume = true;
		} catch (Exception e) {
			// Any exception yields false, but onSitesLoaded refreshes the labels either way.
			resume = false;
		}

		return resume;
	}

	/**
	 * 更新扩展站点信息
	 */
	protected void onSitesLoaded(Boolean isSuccess) {
		try {
			activity.downloadedRadio.setText("已下载(" + activity.downloadedSites.size() + ")");
			activity.addSiteTarget.notifyDataSetChanged();
			activity.pendingRadio.setText("未下载(" + activity.pendingSites.size() + ")");

			activity.unusedAdapterOne.notifyDataSetChanged();

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {

		return loadSitesInBackground();
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(Object result) {
		onSitesLoaded((Boolean) result);

	}

	@Override
	protected void onPreExecute() {
		// The adapter is detached while both lists are cleared, then the one matching the current
		// tab is attached.
		activity.listView.setAdapter(null);
		activity.downloadedSites.clear();
		activity.pendingSites.clear();

		activity.addSiteTarget.notifyDataSetChanged();
		activity.unusedAdapterOne.notifyDataSetChanged();

		if (activity.showDownloaded) {

			activity.listView.setAdapter(activity.addSiteTarget);

		} else {

			activity.listView.setAdapter(activity.unusedAdapterOne);

		}

		// Selection resets with the lists, so edit and delete start disabled.
		activity.position = 0;
		activity.updateButtons(0);
	}

}
