package com.torberix.download.booksite;

/**
 * 只保留第一个结果（目录页面的书名与作者）
 */
class SingleItemCollector extends FirstItemCollector {
}
