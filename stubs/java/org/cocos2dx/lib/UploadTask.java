// Stand-in for the Cocos engine's uploader task record (closed engine SDK): the request handle, its
// response handler and the last progress.
package org.cocos2dx.lib;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

class UploadTask {
  RequestHandle handle;
  ResponseHandlerInterface handler;
  long current;
  long total;
  long speed;

  void resetStatus() {
    current = 0;
    total = 0;
    speed = 0;
  }
}
