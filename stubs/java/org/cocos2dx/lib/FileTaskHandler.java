// Stand-in for the Cocos engine's uploader file handler (closed engine SDK): the body is appended
// to the temp file (a resumed download continues it), and progress counts the bytes on disk when
// the response starts plus the bytes received; on success the temp file becomes the final file.
package org.cocos2dx.lib;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;

class FileTaskHandler extends FileAsyncHttpResponseHandler {
  private final Cocos2dxUploader uploader;
  private final int id;
  private final File finalFile;
  private long initialLength;

  FileTaskHandler(Cocos2dxUploader uploader, int id, File tempFile, File finalFile) {
    super(tempFile, true);
    this.uploader = uploader;
    this.id = id;
    this.finalFile = finalFile;
  }

  /**
   * On the request's thread, before the body is written: the uploader may truncate an old partial
   * file after making this handler.
   */
  @Override
  public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    initialLength = getTargetFile().length();
  }

  @Override
  public void onProgress(long bytesWritten, long totalSize) {
    uploader.updateProgress(id, initialLength + bytesWritten, initialLength + totalSize, 0);
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, File file) {
    if (finalFile.exists()) {
      finalFile.delete();
    }
    if (!file.renameTo(finalFile)) {
      uploader.finishTask(id, -1, "can't rename " + file + " to " + finalFile, null);
      return;
    }
    uploader.finishTask(id, 0, null, null);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
    uploader.finishTask(id, statusCode, String.valueOf(error), null);
  }
}
