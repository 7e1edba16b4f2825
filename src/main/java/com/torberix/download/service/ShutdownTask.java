package com.torberix.download.service;

import com.torberix.AareadApp;
import com.aareades.R;

/**
 * 停止下载任务
 */
class ShutdownTask implements Runnable
{
    /** 下载管理器引用 */
    final DownloadManager scheduler;
    
    /**
     * 构造方法
     * @param scheduler 下载调度器
     */
    ShutdownTask(final DownloadManager scheduler) {
        this.scheduler = scheduler;
    }
    
    @Override
    public void run() {
        // The foreground notification shows while the queue runs. The HTTP client is shared with
        // the rest of the app, so it is not shut down here.
        this.scheduler.service.startForegroundNotification();
        
        // 通知正在停止
        this.scheduler.notifyStatus(201, AareadApp
                .getResourceText(R.string.lz));
        this.scheduler.processQueue();
        this.scheduler.started = false;
        this.scheduler.stopped = false;
        
        // 通知已停止
        this.scheduler.notifyStatus(202, AareadApp
                     .getResourceText(R.string.m0));
        this.scheduler.service.stopForegroundNotification();
    }
}
