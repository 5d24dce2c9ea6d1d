// Stand-in for the Cocos engine's uploader task record (closed engine SDK; obfuscated as l): the
// request handle, its response handler and the last progress.
package org.cocos2dx.lib;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

class l {
  RequestHandle a;
  ResponseHandlerInterface b;
  long c;
  long d;
  long e;

  void a() {
    c = 0;
    d = 0;
    e = 0;
  }
}
