/*
 * Adapts a site downloader's progress and cancellation hooks to the app's broadcast protocol.
 * BookDownloadTask creates one instance per chapter or image download and passes itself as the
 * Cancellable, so iscancle reflects that task's flag. Both sendAction overloads build text from
 * the fixed prefix and broadcast it with the worker index and the current chapter name, which
 * setChapterName can change between sub-pages.
 */
package com.torberix.download.service;

import android.content.Context;
import android.content.Intent;

import com.torberix.download.booksite.HandleCallback;
import com.torberix.vipimage.AppSettings;

/**
 * 进度回调实现类
 * 实现HandleCallback接口，通过广播发送下载进度
 */
public class ProgressCallback implements HandleCallback
{
    /** Android上下文 */
    private Context context;
    /** 线程索引（用于多线程进度显示） */
    private int threadIndex;
    /** 当前章节名称 */
    private String chapterName;
    /** 进度文本前缀 */
    private String prefix;
    /** 取消检查接口 */
    private Cancellable cancelCheck;
    /** 进度消息构建器 */
    private StringBuilder messageBuilder;
    
    /**
     * 构造函数
     * @param context Android上下文
     * @param cancelHandler 取消处理器
     * @param threadIndex 线程索引
     * @param chapterName 章节名称
     * @param prefix 进度前缀文本
     */
    public ProgressCallback(final Context context, final Cancellable cancelHandler, final int threadIndex, final String chapterName, final String prefix) {
        this.messageBuilder = new StringBuilder();
        this.context = context;
        this.threadIndex = threadIndex;
        this.chapterName = chapterName;
        this.prefix = prefix;
        this.cancelCheck = cancelHandler;
    }
    
    /**
     * 发送进度广播
     * @param threadIndex 线程索引
     * @param chapterName 章节名称
     * @param progressText 进度文本
     * @param progressPercent 进度百分比（0-100）
     */
    private void sendProgress(final int threadIndex, final String chapterName, final String progressText, final int progressPercent) {
        // A negative thread index suppresses the broadcast even when progress display is on.
        if (threadIndex >= 0 && AppSettings.downloadProgressShown) {
            final Intent progressIntent = new Intent();
            progressIntent.setAction("com.torberix.download.progress");
            progressIntent.setFlags(1);
            progressIntent.putExtra("tagtitle", chapterName);
            progressIntent.putExtra("taghead", progressText);
            progressIntent.putExtra("tagindex", progressPercent);
            progressIntent.putExtra("tagthread", threadIndex);
            this.context.sendBroadcast(progressIntent);
        }
    }

    /**
     * 设置章节名称
     * @param name 新的章节名称
     */
    public void setChapterName(final String name) {
        this.chapterName = name;
    }

    /**
     * 检查是否取消
     * @return 由取消处理器决定
     */
    @Override
    public boolean iscancle() {
        // Site code that polls this during a transfer sees the owning task's flag as soon as
        // cancel sets it.
        return this.cancelCheck.isCancelled();
    }

    /**
     * 发送进度（数字进度）
     * @param progress 当前进度（KB）
     * @param totalSize 总大小（KB，为0表示未知）
     */
    @Override
    public void sendAction(final long progress, final long totalSize) {
        int percent = 0;
        if (AppSettings.downloadProgressShown) {
            this.messageBuilder.setLength(0);
            String progressText;
            // A zero total counts as unknown size, so the percent stays 0.
            if (totalSize != 0L) {
                // 有总大小，计算百分比
                percent = (int)((float)progress / totalSize * 100.0);
                progressText = this.messageBuilder.append(this.prefix).append(progress).append("KB/").append(totalSize).append("KB").toString();
            }
            else {
                // 未知大小，只显示已下载量
                progressText = this.messageBuilder.append(this.prefix).append(progress).append("KB").toString();
            }
            this.sendProgress(this.threadIndex, this.chapterName, progressText, percent);
        }
    }
    
    /**
     * 发送进度（字符串进度）
     * @param progressText 进度文本
     */
    @Override
    public void sendAction(final String progressText) {
        if (AppSettings.downloadProgressShown) {
            // Text-only updates always report 100 percent.
            this.sendProgress(this.threadIndex, this.chapterName, progressText, 100);
        }
    }
}
