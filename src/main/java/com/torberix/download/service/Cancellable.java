package com.torberix.download.service;

/**
 * 可取消接口
 * 定义下载任务可取消的标准接口
 */
public interface Cancellable {
    
    /**
     * 检查任务是否已取消
     * @return true表示已取消，false表示仍在运行
     */
    boolean isCancelled();
}
