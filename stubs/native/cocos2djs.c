/* Stand-in for the Cocos runtime core's native library libcocos2djs.so (closed engine SDK): the
 * stand-in core ships it so GameHandle's library load succeeds; the engine's work is done by the
 * Java stand-ins (com.cocos.game.JNI), so it exports only its version. */
const char *cocos2djs_stand_in_version(void) {
  return "1.2.0";
}
