/*
 * Tracks the URLs of open pages in one synchronized set; adding the same URL twice keeps a single
 * entry, so one removeUrl clears it.
 */
package com.norvarel.qu.open.utlis;

import java.util.HashSet;
import java.util.Set;

/**
 * URLs whose web page is open now.
 */
public class UrlUtils {

  private static final Set<String> OPEN = new HashSet<>();

  public static synchronized void addUrl(String url) {
    OPEN.add(url);
  }

  public static synchronized boolean isUrlExists(String url) {
    return url != null && OPEN.contains(url);
  }

  public static synchronized void removeUrl(String url) {
    OPEN.remove(url);
  }
}
