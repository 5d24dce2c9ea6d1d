package com.norvarel.qu.open.cocos.process;

/**
 * The game activity of game process ":cocos2" (its stack in CocosStackManager).
 */
public class CocosStackActivity2 extends RecycleableCocosActivity {
}
