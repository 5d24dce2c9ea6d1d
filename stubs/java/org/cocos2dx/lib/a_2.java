// Stand-in for the Cocos engine's uploader data handler (closed engine SDK; obfuscated as a_2):
// a GET whose body goes back to native.
package org.cocos2dx.lib;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class a_2 extends AsyncHttpResponseHandler {
  private final Cocos2dxUploader uploader;
  private final int id;

  a_2(Cocos2dxUploader uploader, int id) {
    this.uploader = uploader;
    this.id = id;
  }

  @Override
  public void onProgress(long bytesWritten, long totalSize) {
    uploader.updateProgress(id, bytesWritten, totalSize, 0);
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] body) {
    uploader.finishTask(id, 0, null, body);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    uploader.finishTask(id, statusCode, String.valueOf(error), body);
  }
}
