// Stand-in for the Cocos engine's uploader HEAD handler (closed engine SDK): learns whether the
// host resumes downloads (Accept-Ranges), then the task is created again.
package org.cocos2dx.lib;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class HeadTaskHandler extends AsyncHttpResponseHandler {
  private final Cocos2dxUploader uploader;
  private final int id;
  private final String host;
  private final String url;
  private final String localPath;
  private final String[] headers;
  private final String formName;
  private final String uploadPath;
  private final String[] exts;

  HeadTaskHandler(Cocos2dxUploader uploader, int id, String host, String url, String localPath, String[] headers,
    String formName, String uploadPath, String[] exts) {
    this.uploader = uploader;
    this.id = id;
    this.host = host;
    this.url = url;
    this.localPath = localPath;
    this.headers = headers;
    this.formName = formName;
    this.uploadPath = uploadPath;
    this.exts = exts;
  }

  @Override
  public void onSuccess(int statusCode, Header[] responseHeaders, byte[] body) {
    boolean resume = false;
    for (Header header : responseHeaders) {
      if ("Accept-Ranges".equalsIgnoreCase(header.getName())) {
        resume = "bytes".equalsIgnoreCase(header.getValue());
      }
    }
    Cocos2dxUploader.setResumingSupport(host, resume);
    uploader.finishTask(id, 0, null, null);
    Cocos2dxUploader.createTask(uploader, id, url, localPath, headers, formName, uploadPath, exts);
  }

  @Override
  public void onFailure(int statusCode, Header[] responseHeaders, byte[] body, Throwable error) {
    uploader.finishTask(id, statusCode, String.valueOf(error), body);
  }
}
