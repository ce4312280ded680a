package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * onEvaluateLoadingMode and onLoadingStarted run on the thread that calls displayImage. The rest
 * run on ImageLoaderEx's handler thread. view may be null after collection, and failReason is null
 * from ImageLoaderEx.
 */
public interface ImageLoadingListenerEx
{
    /**
     * 通知listener当前的loading模式
     * @param bSuggestSyncLoading: true -- 通知listener当前会进行同步loading
     */
    void onEvaluateLoadingMode(boolean bSuggestSyncLoading);
    
    /**
     * Is called when image loading is started
     */
    void onLoadingStarted(String imageUri, View view);
    /**
     * Is called when an error was occurred during loading
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);
    /**
     * Is called after image is loaded successful and before it's displaying.
     * If return value equals 'true' - image will be displayed in view otherwise it's
     * your responsibility to display image in the view.
     */
    boolean onPreLoadingComplete(String imageUri, View view);
    
    /**
     * Is called after image is loaded successful.
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap);
    /**
     * Is called if image loading task was cancelled in loader.
     */
    void onLoadingCancelled(String imageUri, View view);
}
