/*
 * The two HTTP methods HttpClient can send.
 */
package com.norvarel.framework.http.napi;

public enum Method {
  Get,
  Post
}
