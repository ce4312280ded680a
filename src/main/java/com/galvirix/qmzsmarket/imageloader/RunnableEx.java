/*
 * A queued loader task: run does the work and cancel stops it.
 */
package com.galvirix.qmzsmarket.imageloader;

public interface RunnableEx
{
    void run();
    void cancel();
}
