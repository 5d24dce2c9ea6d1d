// Stand-in for the Cocos runtime SDK's GameStateHelper (closed engine SDK): holds nothing here.
package com.cocos.game;

public class GameStateHelper {
}
