package com.torberix.download.booksite;

import com.base.runtime.common.util.error.handler.ErrorLogger;

/**
 * Runs parser.dostop on its own thread. Exceptions are logged, not thrown.
 */
class StopThread extends Thread{

		final BaseBookParse parser;
		
		StopThread(BaseBookParse parser){
			this.parser = parser;
		}
		
		@Override
		public void run() {
			try {
				this.parser.dostop();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}
