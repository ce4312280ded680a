/*
 * Result codes reported through callbacks, grouped by hundreds: 100 for no network, 2xx for
 * initialisation, 3xx for login and logout, 4xx for payment and 5xx for destroy. They are separate
 * from the server's status codes in QMServerCode, which use 2000 for success and 1000 and up for
 * errors.
 */
package com.galvirix.qmzsmarket.encrypt;

/**
 * Within each group the lowest code is success, except login (300) and logout (303), which share
 * the 3xx range.
 */
public class QMCode {

  /**
   * 初始化成功
   */
  public static final int CODE_INIT_SUCCESS = 200;
  /**
   * 初始化失败
   */
  public static final int CODE_INIT_FAILED = 201;
  /**
   * 未初始化
   */
  public static final int CODE_UNINIT = 202;
  /**
   * 未登录
   */
  public static final int CODE_UNLOGIN = 302;
  /**
   * 登录成功
   */
  public static final int CODE_LOGIN_SUCCESS = 300;
  /**
   * 登录失败
   */
  public static final int CODE_LOGIN_FAILED = 301;

  /**
   * 销毁成功
   */
  public static final int CODE_DESTROY_SUCCESS = 500;

  /**
   * 销毁取消
   */
  public static final int CODE_DESTROY_CANCEL = 501;

  /**
   * 销毁失败
   */
  public static final int CODE_DESTROY_FAILED = 502;
  /**
   * 支付成功
   */
  public static final int CODE_PAY_SUCCESS = 400;
  /**
   * 支付取消
   */
  public static final int CODE_PAY_CANCEL = 401;
  /**
   * 支付中
   */
  public static final int CODE_PAY_IN_PROGRESS = 402;
  /**
   * 支付失败
   */
  public static final int CODE_PAY_FAILED = 403;

  /**
   * 支付网络错误
   */
  public static final int CODE_PAY_NET_ERR = 404;

  /**
   * 支付不支持
   */
  public static final int CODE_PAY_UNSUPPORTED = 405;
  /**
   * 注销成功
   */
  public static final int CODE_LOGOUT_SUCCESS = 303;
  /**
   * 注销失败
   */
  public static final int CODE_LOGOUT_FAILED = 304;

  /**
   * 未联网的情况
   */
  public static final int CODE_NO_NETWORK = 100;
}
