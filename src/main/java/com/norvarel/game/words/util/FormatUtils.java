package com.norvarel.game.words.util;

import java.util.Locale;

/**
 * Sizes for display: bytes as B, K, M or G with one decimal above bytes.
 */
public class FormatUtils {

  public static String formatSize(long bytes) {
    if (bytes < 1024) {
      return bytes + "B";
    }
    String[] units = {"K", "M", "G"};
    double value = bytes / 1024.0;
    int unit = 0;
    while (value >= 1024 && unit < units.length - 1) {
      value /= 1024;
      unit++;
    }
    return String.format(Locale.US, "%.1f%s", value, units[unit]);
  }
}
