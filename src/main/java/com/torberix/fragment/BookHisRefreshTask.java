/*
 * Runnable that loads the asset rules and then asks the fragment to load the latest data, but only
 * when the network and proxy check on the fragment's activity passes.
 */
package com.torberix.fragment;

import com.torberix.download.BookFileUtil;
import com.torberix.rule.RuleManager;

class BookHisRefreshTask implements Runnable {

	final BookHisFragement fragment;
	BookHisRefreshTask( BookHisFragement m1){
		this.fragment = m1;
	}
	@Override
	public void run () {
		RuleManager.loadAssetRules();
		boolean ck = BookFileUtil.checkNetworkAndProxy(this.fragment.getActivity());

		if (ck) {
			this.fragment.loadLatest();
		}

	}


}
