// Stand-in for the Cocos engine's Cocos2dxRenderer (closed engine SDK; the frame interval under
// cocos2d-x's name, the engine's three callbacks under their obfuscated names).
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

  /** Frame interval in nanoseconds (60 fps). */
  public static long sAnimationInterval = 1000000000L / 60;

  /** Per frame. */
  public b e;
  /** The game has started. */
  public a_2 f;
  /** The engine is ready for the app env. */
  public c g;

  public interface a_2 {
    void a();
  }

  public interface b {
    void a();
  }

  public interface c {
    void a();
  }
}
