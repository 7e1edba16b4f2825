// Stand-in for the Baidu native-ads SDK's error codes.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
	LOAD_AD_FAILED
}
