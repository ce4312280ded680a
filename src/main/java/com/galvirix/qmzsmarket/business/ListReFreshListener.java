/*
 * Declares a one-method callback, onRefresh, that takes no arguments and returns nothing.
 */
package com.galvirix.qmzsmarket.business;

public interface ListReFreshListener {
    void onRefresh();
}
