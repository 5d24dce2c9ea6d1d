package com.norvarel.qu.open.cocos.process;

/**
 * The game activity of game process ":cocos1" (its stack in CocosStackManager).
 */
public class CocosStackActivity1 extends RecycleableCocosActivity {
}
