/*
 * Loads images into ImageViews in the background through a shared disk cache and the loader thread
 * pool, and also offers blocking download helpers. displayImage and GetdisplayImagePath build an
 * ImageLoadingParam, get the cache file path for its key and size bounds, and queue a
 * DownloadAndCacheTask under a task id. The InUIThread methods post a finished or cancelled param
 * to the static handler, which runs the listener callbacks and sets the bitmap on that handler's
 * thread. IsViewVisible lets another thread ask the handler thread about a view and blocks until
 * it answers. instance() initializes the disk cache and downloader with the storage root before
 * any request.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.galvirix.qmzsmarket.constants.ApiConstant;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ImageLoaderEx
{
    /**
     * Size bounds passed to the disk cache and downloader; 480 by 480 unless a caller sets them.
     */
    static public class DisplayOptions
    {
        public int maxWidth = 480;
        public int maxHeight= 480;
    }
    
    /**
     * Carries one request from the caller to the queued task and back to the handler: the uri, the
     * weakly held view, the listener, the bounds and, once loaded, the bitmap.
     */
    static public class ImageLoadingParam
    {
        public ImageLoadingListenerEx m_listener;
        public String                 m_uri;
        public Reference<ImageView>   m_image_view;
        public DisplayOptions         m_options;
        public Bitmap                 m_bitmap;
        public String                 m_strCacheKey;

        public String SmartGetCacheKey()
        {
            return (m_strCacheKey == null || m_strCacheKey.isEmpty()) ? m_uri : m_strCacheKey;
        }
    }

    /**
     * Request and reply slot for IsViewVisible: the handler thread writes m_bVisible, and the
     * asking thread waits on this object's monitor.
     */
    static private class ViewVisibleParam
    {
        View    m_view;
        boolean m_bVisible;
        public ViewVisibleParam(View view)
        {
            m_view = view;
            m_bVisible = false;
        }
    }
    
    /**
     * Stands in for a null listener, so the display methods can call listener methods without null
     * checks.
     */
    static final private ImageLoadingListenerEx m_empty_listener = new SimpleImageLoadingListenerEx();
    static final private int MSG_DO_IMAGE_LOAD_END_LISTENER    = 10000;
    static final private int MSG_DO_IMAGE_LOAD_CANCEL_LISTENER = 10001;
    static final private int MSG_IS_VIEW_VISIABLE              = 10002;

    /**
     * One instance shared by every call that passes null options.
     */
    static final private DisplayOptions m_default_option = new DisplayOptions();
    /**
     * Blocks the caller on obj's monitor until it is notified. An interrupt is only printed and
     * still returns true. A null obj returns false at once.
     */
    static private boolean SmartLock(Object obj)
    {
        if(obj == null) return false;

        synchronized(obj)
        {
            try
            {
                obj.wait();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Wakes one thread waiting on obj; a null obj returns false.
     */
    static private boolean SmartUnlock(Object obj)
    {
        if(obj == null) return false;

        synchronized(obj)
        {
            try
            {
                obj.notify();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
            
        return true;
    }
    static private void SmartLockAndUnlock(Object obj, boolean bLock)
    {
        if(obj == null) return;

        if(bLock)
        {
            SmartLock(obj);
        }
        else
        {
            SmartUnlock(obj);
        }
    }
    
    /**
     * Runs on the handler thread and ignores a message with the wrong code or no payload.
     */
    static private void DoImageLoadEndListenerMessage(Message msg)
    {
        if(msg == null) return;
        if(msg.what != MSG_DO_IMAGE_LOAD_END_LISTENER) return;
        if(msg.obj == null) return;
        ImageLoadingParam param = (ImageLoadingParam)msg.obj;
        DoImageLoadingEndListener(param.m_uri, param.m_image_view, param.m_listener, param.m_bitmap);
    }
    
    static private void DoImageLoadCancelListenerMessage(Message msg)
    {
        if(msg == null) return;
        if(msg.what != MSG_DO_IMAGE_LOAD_CANCEL_LISTENER) return;
        if(msg.obj == null) return;
        ImageLoadingParam param = (ImageLoadingParam)msg.obj;
        DoImageLoadCancelListener(param.m_uri, param.m_image_view, param.m_listener);
    }
    
    /**
     * Answers IsViewVisible on the handler thread and then wakes the waiting caller. The write to
     * m_bVisible comes before the notify under param's monitor, so the caller sees the result once
     * it reacquires that monitor.
     */
    static private void DoGetViewVisibleMessage(Message msg)
    {
        if(msg == null) return;
        if(msg.what != MSG_IS_VIEW_VISIABLE) return;
        if(msg.obj == null) return;
        ViewVisibleParam param = (ViewVisibleParam)msg.obj;
        param.m_bVisible = InternalIsViewVisible(param.m_view);
        SmartLockAndUnlock(param, false);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first initializes this class; every callback below runs on that thread.
     */
    static private Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch(msg.what)
            {
            case MSG_DO_IMAGE_LOAD_END_LISTENER:
                DoImageLoadEndListenerMessage(msg);
                break;

            case MSG_DO_IMAGE_LOAD_CANCEL_LISTENER:
                DoImageLoadCancelListenerMessage(msg);
                break;

            case MSG_IS_VIEW_VISIABLE:
                DoGetViewVisibleMessage(msg);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Blocks until the handler thread has measured the view, so it must not be called on that
     * thread, where the queued message could never run. Any exception gives false.
     */
    static public boolean IsViewVisible(View view)
    {
        if(view == null) return false;

        try
        {
            ViewVisibleParam param = new ViewVisibleParam(view);
            Message msg = m_handler.obtainMessage(MSG_IS_VIEW_VISIABLE, param);
            // The param's monitor is held from the send until wait releases it, so the handler
            // cannot notify before this thread waits.
            synchronized (param)
            {
                m_handler.sendMessage(msg);
                SmartLockAndUnlock(param, true);
            }
            
            return param.m_bVisible;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    /**
     * Visible means VISIBLE plus a non-empty local visible rect. For example, a view scrolled
     * fully out of its parent gets a zero-width rect and returns false.
     */
    static private boolean InternalIsViewVisible(View view)
    {
        if(view == null) return false;

        boolean bVisible = view.getVisibility() == View.VISIBLE;
        if(bVisible)
        {
            Rect rcClip = new Rect();
            view.getLocalVisibleRect(rcClip);
            bVisible = rcClip.width() > 0 && rcClip.height() > 0;
        }

        return bVisible;
    }

    /**
     * Posts param so that the end callbacks run on the handler's thread; a null param is dropped.
     */
    static public void DoImageLoadEndListenerInUIThread(ImageLoadingParam param)
    {
        if(param != null)
        {
            m_handler.sendMessage(m_handler.obtainMessage(MSG_DO_IMAGE_LOAD_END_LISTENER, param));
        }
    }
    
    static public void DoImageLoadCancelListenerInUIThread(ImageLoadingParam param)
    {
        if(param != null)
        {
            m_handler.sendMessage(m_handler.obtainMessage(MSG_DO_IMAGE_LOAD_CANCEL_LISTENER, param));
        }
    }

    /**
     * The view may be null here if it has already been collected.
     */
    static private void DoImageLoadCancelListener(String uri, Reference<ImageView> refImageView, ImageLoadingListenerEx listener)
    {
        if(listener != null) listener.onLoadingCancelled(uri, refImageView.get());
    }

    /**
     * With no listener, the bitmap is set directly. With a listener, onPreLoadingComplete decides
     * whether the view gets the bitmap, and onLoadingComplete follows either way, with a null view
     * if it has been collected. A null bitmap becomes onLoadingFailed with no reason.
     */
    static public void DoImageLoadingEndListener(String uri, Reference<ImageView> refImageView, ImageLoadingListenerEx listener, Bitmap bitmap)
    {
        ImageView imageView = refImageView.get();
        if(listener == null)
        {
            if(bitmap != null && imageView != null) imageView.setImageBitmap(bitmap);
        }
        else
        {
            if(bitmap != null)
            {
                if( imageView != null && listener.onPreLoadingComplete(uri, imageView) )
                {
                    imageView.setImageBitmap(bitmap);
                }
                listener.onLoadingComplete(uri, imageView, bitmap);
            }
            else
            {
                listener.onLoadingFailed(uri, imageView, null);
            }
        }
    }

    public ImageLoaderEx()
    {
    }

    /**
     * Returns at once, and a null uri or view drops the request with no callback. The task id
     * defaults to the uri, and the pool puts each new task at the head of its queue, so the latest
     * request runs first.
     */
    public void displayImage(String strTaskID, String uri, String strCacheKey, ImageView imageView, DisplayOptions options, ImageLoadingListenerEx listener)
    {
        if( uri == null || imageView == null )
        {
            return;
        }
        
        if(strTaskID == null) strTaskID = uri;
        uri = processImageUrl(uri);
        if(options == null) options = m_default_option;
        if(listener == null) listener = m_empty_listener;

        // Both notices run on the caller's thread before the task is queued.
        listener.onEvaluateLoadingMode(false);
        
        listener.onLoadingStarted(uri, imageView); 

        ImageLoadingParam param = new ImageLoadingParam();
        param.m_uri = uri;
        param.m_strCacheKey = strCacheKey;
        // Held weakly so that a queued task does not keep a closed or reused view alive.
        param.m_image_view = new WeakReference<ImageView>(imageView);
        param.m_options = options;
        param.m_listener = listener;

        // The path is chosen from the cache key and the size bounds before any download starts.
        String strLocalFile = DiskCacheEx.instance().GetCacheFilePath(param.SmartGetCacheKey(), options.maxWidth, options.maxHeight);

        RunnableEx runnable = new DownloadAndCacheTask(uri, param, strLocalFile);

        ImageLoaderThreadPool.instance().Submit(strTaskID, runnable);
    }
    
    /**
     * Same steps as displayImage, but returns the cache path, or null for a null uri or view. The
     * path is returned right after queuing, so the file may not exist yet.
     */
    public String GetdisplayImagePath(String strTaskID, String uri, String strCacheKey, ImageView imageView, DisplayOptions options, ImageLoadingListenerEx listener)
    {
        if( uri == null || imageView == null )
        {
            return null;
        }
        
        if(strTaskID == null) strTaskID = uri;
        uri = processImageUrl(uri);
        if(options == null) options = m_default_option;
        if(listener == null) listener = m_empty_listener;

        listener.onEvaluateLoadingMode(false);
        
        listener.onLoadingStarted(uri, imageView); 

        ImageLoadingParam param = new ImageLoadingParam();
        param.m_uri = uri;
        param.m_strCacheKey = strCacheKey;
        param.m_image_view = new WeakReference<ImageView>(imageView);
        param.m_options = options;
        param.m_listener = listener;

        String strLocalFile = DiskCacheEx.instance().GetCacheFilePath(param.SmartGetCacheKey(), options.maxWidth, options.maxHeight);

        RunnableEx runnable = new DownloadAndCacheTask(uri, param, strLocalFile);

        ImageLoaderThreadPool.instance().Submit(strTaskID, runnable);
        
        return strLocalFile;
    }

    /**
     * Blocks the caller. An existing cache file is reused as is; otherwise the image is downloaded
     * to that path. Null means a null uri or a failed download.
     */
    public String SmartDownloadImage(String uri, String strCacheKey, int maxWidth, int maxHeight)
    {
        if(uri == null) return null;
        
        uri = processImageUrl(uri);

        ImageLoadingParam param = new ImageLoadingParam();
        param.m_uri = uri;
        param.m_strCacheKey = strCacheKey;
        param.m_options = new DisplayOptions();
        param.m_options.maxWidth = maxWidth;
        param.m_options.maxHeight= maxHeight;

        String strLocalFile = DiskCacheEx.instance().GetCacheFilePath(param.SmartGetCacheKey(), maxWidth, maxHeight);
        if( !new File(strLocalFile).exists() )
        {
            boolean bResult = ImageDownloaderEx.SmartDownload(param.m_uri, strLocalFile, param.m_options.maxWidth, param.m_options.maxHeight);
            if(!bResult) strLocalFile = null;
        }
        return strLocalFile;
    }
    
    /**
     * Blocks the caller. It tries the disk cache for the key and bounds first and downloads only
     * on a miss, returning whatever the download yields.
     */
    public Bitmap SmartDownloadAndLoadImage(String uri, String strCacheKey, int maxWidth, int maxHeight)
    {
        if(uri == null) return null;
        
        uri = processImageUrl(uri);

        ImageLoadingParam param = new ImageLoadingParam();
        param.m_uri = uri;
        param.m_strCacheKey = strCacheKey;
        param.m_options = new DisplayOptions();
        param.m_options.maxWidth = maxWidth;
        param.m_options.maxHeight= maxHeight;

        String strLocalFile = DiskCacheEx.instance().GetCacheFilePath(param.SmartGetCacheKey(), maxWidth, maxHeight);

        Bitmap bmpResult = DiskCacheEx.instance().LoadCachedBitmapFromUri(param.SmartGetCacheKey(), param.m_options.maxWidth, param.m_options.maxHeight);
        if(bmpResult == null)
        {
            bmpResult = ImageDownloaderEx.SmartDownloadAndLoad(param.m_uri, strLocalFile, param.m_options.maxWidth, param.m_options.maxHeight);
        }

        return bmpResult;
    }

    /**
     * Returns the url unchanged; every entry point passes its uri through here before using it.
     */
    private String processImageUrl(String url)
    {
        return url;
    }

    static private ImageLoaderEx m_instance = null;
    
    /**
     * Builds the singleton lazily under the class lock, initializing the disk cache and downloader
     * with the storage root first. Without mounted external storage the fixed path is used, and
     * ApiConstant.ROOT_PATH is appended in either case.
     */
    static public ImageLoaderEx instance()
    {
        synchronized(ImageLoaderEx.class)
        {
            if(m_instance == null)
            {
                String sdPath;
                if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                {
                    sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                else
                {
                    sdPath = "/mnt/sdcard";
                }
                sdPath = sdPath + ApiConstant.ROOT_PATH;
                
                DiskCacheEx.instance().Init(sdPath);
                ImageDownloaderEx.Init(sdPath);
                m_instance = new ImageLoaderEx();
            }
        }
        
        return m_instance;
    }
}
