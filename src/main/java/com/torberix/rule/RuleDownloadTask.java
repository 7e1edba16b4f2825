/*
 * Downloads one rule in the background. params[0] is the address, and the body must be JSON with
 * searchrule.siteindex and a version; it is written as the siteindex name with a .rule suffix
 * under the rule directory. The progress dialog shows before the run and is hidden after it or on
 * cancel. A successful download also resets the rule stamp and reloads the activity's lists.
 */
package com.torberix.rule;

import android.os.AsyncTask;

import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class RuleDownloadTask extends AsyncTask {
	final ConfigRuleActivity activity;

	RuleDownloadTask(ConfigRuleActivity activity) {
		super();
		this.activity = activity;
	}

	protected Boolean downloadRule(String... params) {
		boolean resume = true;

		try {
			String host = params[0];
			String body = BookFileUtil.httpGetText(host);

			JsonObject object = new JsonObject(body);
			JsonObject rule = object.getJsonObject("searchrule");

			String sitindex = rule.getString("siteindex");
			// 校验版本号
			Integer.parseInt(object.getString("version"));

			// 站点标识用作文件名,不允许跳出规则目录
			if (sitindex != null && (sitindex.contains("/") || sitindex.contains("\\") || sitindex.contains(".."))) {
				return false;
			}

			String filePath = AppSettings.aaReadPath + "/rule/"+sitindex+".rule";

			BookFileUtil.writeNativeFile(body, filePath);
			resume = true;
		} catch (Exception e) {

			resume = false;
		}

		return resume;
	}

	/**
	 * 下载成功后刷新扩展站点列表
	 */
	protected void onRuleDownloaded(Boolean isSuccess) {
		try {
			if (isSuccess) {
				RuleManager.resetRuleStamp();
				activity.reloadList();
			}

			activity.hideProgress();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {

		return downloadRule((String[]) params);
	}

	@Override
	protected void onCancelled() {
		try {
			activity.hideProgress();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	protected void onPostExecute(Object result) {
		onRuleDownloaded((Boolean) result);

	}

	@Override
	protected void onPreExecute() {
		activity.showProgress();
	}

}
