// Stand-in for the Cocos runtime SDK's CacheHelper (closed engine SDK): holds nothing here.
package com.cocos.game.utils;

public class CacheHelper {
}
