// Stand-in for the Baidu native-ads SDK's request parameters.
package com.baidu.mobad.feeds;

/**
 * Builder keeps only the download-confirm policy it passes on.
 */
public class RequestParameters {
	final int downloadAppConfirmPolicy;

	RequestParameters(int downloadAppConfirmPolicy) {
		this.downloadAppConfirmPolicy = downloadAppConfirmPolicy;
	}

	public static class Builder {
		private int downloadAppConfirmPolicy;

		public Builder downloadAppConfirmPolicy(int policy) {
			downloadAppConfirmPolicy = policy;
			return this;
		}

		public RequestParameters build() {
			return new RequestParameters(downloadAppConfirmPolicy);
		}
	}
}
