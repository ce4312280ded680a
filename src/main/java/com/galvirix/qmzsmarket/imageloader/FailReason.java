package com.galvirix.qmzsmarket.imageloader;

/**
 * 图片加载失败原因（ImageLoaderEx 目前总是传 null）
 */
public class FailReason {
}
