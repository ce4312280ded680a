package com.galvirix.qmzsmarket.imageloader;

import java.util.LinkedList;

/**
 * A queue of id-tagged tasks drained by a worker thread. Tasks are taken from the head.
 */
public class ImageLoaderThreadPool
{
    static public class RunnableItem
    {
        String     m_szId;
        RunnableEx m_runnable;

        public RunnableItem(String id, RunnableEx runable)
        {
            m_szId  = id;
            m_runnable = runable;
        }

        void DoCancel()
        {
            if(m_runnable != null)
            {
                m_runnable.cancel();
            }
        }
    }

    private static class Container extends LinkedList<RunnableItem>
    {
    }

    private Container m_container = new Container();
    private boolean  m_bIsRunning = false;

    private ImageLoaderThreadPool()
    {
    }

    static private ImageLoaderThreadPool m_instance = null;

    static public ImageLoaderThreadPool instance()
    {
        if (m_instance == null)
        {
            m_instance = new ImageLoaderThreadPool();
        }
        return m_instance;
    }

    public void AddTail(ImageLoaderThreadPool.RunnableItem item)
    {
        synchronized(this)
        {
            m_container.add(item);
        }
    }

    public void AddHead(ImageLoaderThreadPool.RunnableItem item)
    {
        synchronized(this)
        {
            // New submissions go to the head, so the most recent request is taken next.
            m_container.add(0, item);
        }
    }

    public synchronized RunnableItem Find(String szId)
    {
        if(szId == null)
            return null;
        for (ImageLoaderThreadPool.RunnableItem item : m_container)
        {
            if (item != null && item.m_szId != null && item.m_szId.equals(szId))
            {
                return item;
            }
        }
        return null;
    }

    public synchronized void Clear()
    {
        m_container.clear();
    }

    /**
     * Takes the head item, or returns null when the queue is empty.
     */
    public synchronized RunnableItem GetRunnable(boolean bRemove)
    {
        if (m_container.isEmpty())
        {
            return null;
        }
        ImageLoaderThreadPool.RunnableItem item = m_container.get(0);
        if (bRemove)
        {
            m_container.remove(0);
        }
        return item;
    }

    public synchronized void Remove(ImageLoaderThreadPool.RunnableItem item)
    {
        if (item != null)
        {
            // The task is cancelled before it is dropped from the queue.
            item.DoCancel();
        }
        m_container.remove(item);
    }

    /**
     * Runs tasks until the queue is empty, then exits. A later Submit starts a new thread. The
     * queue is found empty and the flag cleared under the pool's lock, so a Submit either lands
     * before (and runs here) or after (and starts a thread). A failing task does not end the worker.
     */
    private Runnable m_work = new Runnable()
    {
        public void run()
        {
            while (true)
            {
                RunnableItem work;
                synchronized (ImageLoaderThreadPool.this)
                {
                    work = GetRunnable(true);
                    if (work == null)
                    {
                        m_bIsRunning = false;
                        break;
                    }
                }
                try
                {
                    work.m_runnable.run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A new worker is started only when the flag shows none running; the flag is set here, under
     * the pool's lock, before the thread starts.
     */
    private boolean SmartRun()
    {
    	synchronized(this)
    	{
            if (!m_bIsRunning)
            {
                m_bIsRunning = true;
                Thread thread = new Thread(m_work);
                thread.start();
            }
    	}
        return true;
    }

    public synchronized void Submit(ImageLoaderThreadPool.RunnableItem item)
    {
        if(item == null) return;
        // Items are never merged by id, so submitting the same id twice queues two tasks.
        AddHead(item);
        SmartRun();
    }

    public void Submit(String id, RunnableEx item)
    {
        Submit(new RunnableItem(id, item));
    }
}
