/*
 * Implementers report progress as counts or as text, and signal cancellation through iscancle.
 */
package com.torberix.download.booksite;

/**
 * 网络读取时的进度与取消接口
 */
public interface HandleCallback {
	boolean iscancle();

	void sendAction(long current, long total);

	void sendAction(String message);
}
