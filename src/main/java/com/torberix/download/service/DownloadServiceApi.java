/*
 * Binder-facing API of the download service, which UpdateServiceProxy marshals into one
 * transaction per method. Queue control, task adds, callback registration and lifecycle or
 * connectivity notices all travel this way. Boolean arguments are sent as int 1 or 0, and only
 * isDownloading and getChapterJson return data.
 */
package com.torberix.download.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载服务接口，由 UpdateServiceStub 分发
 */
public interface DownloadServiceApi extends IInterface {
	/** 启动下载队列 */
	void startDownload() throws RemoteException;

	void stopAll() throws RemoteException;

	void pauseAll() throws RemoteException;

	/** 把所有本地书籍加入更新队列 */
	void startCheck() throws RemoteException;

	/** operator: 0/1 更新, 2 刷新, 3 下载章节范围, 4 更新 */
	void addTask(String bookSavePath, String title, String bookPath, int operator, int start, int end) throws RemoteException;

	void addAllTask(String bookSavePath, String title, String bookPath) throws RemoteException;

	boolean isDownloading() throws RemoteException;

	/**
	 * A null callback is sent as a null binder.
	 */
	void registerCallback(DownloadCallback callback) throws RemoteException;

	void unregisterCallback(DownloadCallback callback) throws RemoteException;

	void exit(boolean restarting) throws RemoteException;

	void onForegroundChanged(boolean isForeground) throws RemoteException;

	void onNetworkChanged(boolean isConnected) throws RemoteException;

	void onStart() throws RemoteException;

	void onResume() throws RemoteException;

	void onPause() throws RemoteException;

	String getChapterJson(String bookSavePath, int position) throws RemoteException;
}
