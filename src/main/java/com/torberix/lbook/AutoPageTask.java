/*
 * Drives auto reading as a self-reposting task: each run turns a page or scrolls while auto
 * reading is on, not stopped and prepared, then schedules owner.autoTasks again after owner.speed;
 * otherwise it only clears AppSettings.autoPageRunning.
 */
package com.torberix.lbook;

import com.torberix.vipimage.AppSettings;

class AutoPageTask implements Runnable {
	final ReadView owner;

	AutoPageTask(ReadView paramReadView) {
		this.owner = paramReadView;
	}

	@Override
	public void run() {
		if ((AppSettings.isAutoReading) && (!owner.stopmove) && owner.isPrepared()){
			// Any non-zero page-turn mode forces page mode 2, so only mode 0 scrolls.
			if ((owner.tunpagemode != 0)) {
				AppSettings.autoMode = 2;
			}
			if (AppSettings.autoMode == 2) {
				owner.handleAutoPage();
			}else { 
				owner.handleScroll(0, 4, false);
			}
			owner.postDelayed(owner.autoTasks, owner.speed);
			AppSettings.autoPageRunning=true;
		}else { 
			AppSettings.autoPageRunning=false;
		}
	}
}
