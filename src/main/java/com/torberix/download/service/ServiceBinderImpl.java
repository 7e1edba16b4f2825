/*
 * Binder-side implementation of the service's remote interface. Each download call first checks
 * that the service's taskManager exists, then forwards to it; without a manager the call does
 * nothing or returns null or false. The lifecycle and network hooks are empty. exit stops the
 * service, sets its shouldExit flag and can end the process.
 */
package com.torberix.download.service;

/**
 * 服务绑定实现类
 * 将调用转发给 UpdateService 的任务管理器
 */
class ServiceBinderImpl extends UpdateServiceStub
{
    /** 服务实例引用 */
    final UpdateService service;
    
    /**
     * 构造函数
     * @param service 服务实例
     */
    ServiceBinderImpl(final UpdateService service) {
        super();
        this.service = service;
    }
    
    /**
     * @return 任务管理器为空时返回 null
     */
    @Override
    public String getChapterJson(final String bookId, final int chapterIndex) {
        if (this.service.taskManager != null) {
            // Answered by the manager's getChapterUrl with the same book id and index.
            return this.service.taskManager.getChapterUrl(bookId, chapterIndex);
        }
        return null;
    }
    
    @Override
    public void startDownload() {
        if (this.service.taskManager != null) {
            this.service.taskManager.startDownloads();
        }
    }
    
    /**
     * 设置下载回调
     * @param callback 回调接口实例
     */
    @Override
    public void registerCallback(final DownloadCallback callback) {
        if (this.service.taskManager != null) {
            this.service.taskManager.registerCallback(callback);
        }
    }
    
    @Override
    public void addAllTask(final String bookPath, final String message, final String callbackUrl) {
        if (this.service.taskManager != null) {
            // A whole-book request goes to enqueueRefresh, while addTask also passes a thread
            // count and chapter range to enqueueTask.
            this.service.taskManager.enqueueRefresh(bookPath, message, callbackUrl);
        }
    }
    
    @Override
    public void addTask(final String bookPath, final String message, final String callbackUrl, final int threadCount, final int startIndex, final int endIndex) {
        if (this.service.taskManager != null) {
            this.service.taskManager.enqueueTask(bookPath, message, callbackUrl, threadCount, startIndex, endIndex);
        }
    }
    
    /**
     * 停止服务
     * @param playAds 为 false 时结束进程
     */
    @Override
    public void exit(final boolean playAds) {
        // 停止服务自身
        this.service.stopSelf();
        // stopSelfResult(0) stops the service only when 0 is its most recent start id; stopSelf
        // above already requests a stop unconditionally.
        this.service.stopSelfResult(0);
        // 设置服务退出标志
        this.service.shouldExit = true;
        // With playAds true the process stays alive, and only the service stop and the shouldExit
        // flag take effect.
        if (!playAds) {
            System.exit(0);
        }
    }
    
    @Override
    public void stopAll() {
        if (this.service.taskManager != null) {
            this.service.taskManager.stopAll();
        }
    }
    
    /**
     * 移除回调
     */
    @Override
    public void unregisterCallback(final DownloadCallback callback) {
        if (this.service.taskManager != null) {
            this.service.taskManager.unregisterCallback(callback);
        }
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onResume() {
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onForegroundChanged(final boolean isForeground) {
    }
    
    @Override
    public void pauseAll() {
        if (this.service.taskManager != null) {
            this.service.taskManager.pauseAll();
        }
    }
    
    @Override
    public void onNetworkChanged(final boolean isConnected) {
    }
    
    @Override
    public void startCheck() {
        if (this.service.taskManager != null) {
            // A check request asks the manager to enqueue the locally stored books.
            this.service.taskManager.enqueueLocalBooks();
        }
    }
    
    /**
     * @return 任务管理器存在且已启动时为 true
     */
    @Override
    public boolean isDownloading() {
        return this.service.taskManager != null && this.service.taskManager.isStarted();
    }
}
