package com.torberix.download.service;

/**
 * 可中止的下载
 */
public interface Downloader {
	void abort();

	void cancel();
}
