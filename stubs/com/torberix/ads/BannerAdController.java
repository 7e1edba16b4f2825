// Stand-in for the project's banner-ad controller around an ad SDK that can't be had: no banner comes, so its container stays hidden.
package com.torberix.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BannerAdController {
	private ViewGroup container;

	public BannerAdController(Context context, ViewGroup container) {
		this.container = container;
	}

	public void loadAd() {
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		container = null;
	}
}
