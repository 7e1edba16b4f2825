/*
 * Runs the parser's dostop on its own thread, printing and swallowing any exception it throws.
 */
package com.torberix.download.booksite;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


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
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
