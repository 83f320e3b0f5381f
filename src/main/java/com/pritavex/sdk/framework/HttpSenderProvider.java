/*
 * Hands every caller the one DefaultHttpSender, created once when the class loads.
 */
package com.pritavex.sdk.framework;

final class HttpSenderProvider {
  private static final HttpSender sender = new DefaultHttpSender();

  private HttpSenderProvider() {}

  static HttpSender getInstance() {
    return sender;
  }
}
