/*
 * Registry holding one IResponse callback per Commands value. Setting a command again replaces its
 * earlier callback, and getResponse yields null for a command never set.
 */
package com.galvirix.qmzsmarket.encrypt;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口回调中心
 */
@SuppressWarnings("WeakerAccess")
public class ResponseCenter {

  private static ResponseCenter _instance;

  /**
   * The single instance is created on the first call and returned afterwards.
   */
  public static ResponseCenter getInstance() {
    if (_instance == null)
      _instance = new ResponseCenter();
    return _instance;
  }

  Map<Commands, IResponse<?>> responseMap = new HashMap<Commands, IResponse<?>>();

  public void setResponse(Commands command, IResponse<?> response) {
    responseMap.put(command, response);
  }

  public IResponse<?> getResponse(Commands command) {
    return responseMap != null && responseMap.containsKey(command) ? responseMap.get(command) : null;
  }
}
