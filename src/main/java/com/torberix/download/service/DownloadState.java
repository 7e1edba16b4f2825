/*
 * Plain holder for a download's title, address, path, index range and retry count.
 */
package com.torberix.download.service;

public class DownloadState
{
    public String title;
    public String url;
    public String path;
    public int startIndex = 0;
    public int endIndex = 0;
    public int retryCount = 0;
}
