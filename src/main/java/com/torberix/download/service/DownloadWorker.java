/*
 * Runs on the task's thread pool and pulls chapters through downloadNextChapter until the task is
 * cancelled, the queue is empty, an exception escapes, or a VIP-site task reaches ten failures. On
 * exit it decrements activeWorkers under the task lock. When the count is zero, it notifies the
 * lock so that the blocked startDownload can save the book and return.
 */
package com.torberix.download.service;

/**
 * 下载工作线程
 * 从任务队列中取出章节并执行下载
 */
class DownloadWorker implements Runnable
{
    /** 下载任务管理器引用 */
    final BookDownloadTask task;
    /** 工作线程索引 */
    final int chapterIndex;
    
    /**
     * 构造函数
     * @param downloadTask 下载任务管理器
     * @param threadIndex 线程索引
     */
    DownloadWorker(final BookDownloadTask downloadTask, final int threadIndex) {
        this.task = downloadTask;
        this.chapterIndex = threadIndex;
    }
    
    /**
     * 工作线程主逻辑
     * 循环下载章节，直到任务取消、没有章节或 VIP 站点失败次数过多
     */
    @Override
    public void run() {
        while (!this.task.isCancelled()) {
            try {
                // 执行下章任务，失败则退出
                if (!this.task.downloadNextChapter(this.chapterIndex)) {
                    break;
                }
            }
            catch (Exception ex) {
                break;
            }

            // VIP网站失败次数过多则停止
            if (BookDownloadTask.failureCount >= 10 && this.task.isVipSite) {
                break;
            }
        }

        // 递减活跃工作线程计数
        synchronized (this.task.lock) {
            --this.task.activeWorkers;
        }

        // 全部完成了
        if (this.task.activeWorkers == 0) {
            // 通知下载任务管理器所有工作线程完成
            synchronized (this.task.lock) {
                this.task.lock.notify();
            }
        }
    }
}
