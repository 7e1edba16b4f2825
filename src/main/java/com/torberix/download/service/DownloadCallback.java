/*
 * Binder interface the download service calls back through; TaskCallbackProxy sends each method as
 * an int followed by a string.
 */
package com.torberix.download.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载服务回调：状态消息与章节下载结果
 */
public interface DownloadCallback extends IInterface {
	void onMessage(int code, String message) throws RemoteException;

	void onProgress(int code, String message) throws RemoteException;
}
