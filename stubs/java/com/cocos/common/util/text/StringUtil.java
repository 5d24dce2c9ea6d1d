// Stand-in for the Cocos runtime SDK's com.cocos.common.util.text.StringUtil (closed engine SDK).
package com.cocos.common.util.text;

public class StringUtil {

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }
}
