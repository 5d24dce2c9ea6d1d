// Stand-in for the Cocos engine's Cocos2dxLocalStorage (closed engine SDK): the game's
// localStorage database name.
package org.cocos2dx.lib;

public class Cocos2dxLocalStorage {
  private static String databaseName;

  public static void setDatabaseName(String name) {
    databaseName = name;
  }

  public static String getDatabaseName() {
    return databaseName;
  }
}
