// Stand-in for the Baidu native-ads SDK's ad response: the members the app binds to its ad row.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getBaiduLogoUrl();

	String getAdLogoUrl();

	boolean isDownloadApp();

	void recordImpression(View view);

	void handleClick(View view);
}
