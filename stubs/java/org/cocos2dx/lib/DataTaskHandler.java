// Stand-in for the Cocos engine's uploader data handler (closed engine SDK): a GET whose body goes
// back to native.
package org.cocos2dx.lib;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class DataTaskHandler extends AsyncHttpResponseHandler {
  private final Cocos2dxUploader uploader;
  private final int id;

  DataTaskHandler(Cocos2dxUploader uploader, int id) {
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
