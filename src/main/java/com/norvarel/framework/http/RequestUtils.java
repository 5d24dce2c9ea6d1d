/*
 * Downloads a url into a file. The Builder collects the url, the options and a callback, and
 * download() hands the work to a small shared pool. On that pool, write() streams the body to
 * disk, and each chunk's progress, the final file or the failure is posted to the main thread. A
 * shared, locked map of common parameters can be appended to the url as a query when a download
 * starts.
 */
package com.norvarel.framework.http;

import android.os.Handler;
import android.os.Looper;

import com.norvarel.framework.http.callback.RequestCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File downloads of the request layer: the body is written to a file on a background thread, and
 * progress and the result reach the callback on the main thread.
 */
public class RequestUtils {

  /**
   * At most three downloads run at once; later ones wait in the pool's queue.
   */
  private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  /**
   * Insertion order is kept, so the parameters appear in the url in the order they were set.
   * Access goes through the map's own lock.
   */
  private static final Map<String, String> COMMON_PARAMS = new LinkedHashMap<>();

  /**
   * The parameters every call of the app carries (device, version), set at start.
   */
  public static void setCommonParams(Map<String, String> params) {
    synchronized (COMMON_PARAMS) {
      COMMON_PARAMS.clear();
      COMMON_PARAMS.putAll(params);
    }
  }

  public static Map<String, String> getCommonParams() {
    synchronized (COMMON_PARAMS) {
      // Returns a copy, so callers can iterate it while setCommonParams replaces the contents.
      return new LinkedHashMap<>(COMMON_PARAMS);
    }
  }

  public static class Builder {

    private final String url;
    private boolean withParams;
    private boolean breakPoint;
    private RequestCallback callback;

    public Builder(String url) {
      this.url = url;
    }

    /**
     * Whether the common parameters are added to the url.
     */
    public Builder params(boolean withParams) {
      this.withParams = withParams;
      return this;
    }

    /**
     * Whether a partly written file is continued with a Range request instead of started anew.
     */
    public Builder breakPoint(boolean breakPoint) {
      this.breakPoint = breakPoint;
      return this;
    }

    public Builder callback(RequestCallback callback) {
      this.callback = callback;
      return this;
    }

    public void download(String path) {
      download(new File(path));
    }

    /**
     * Starts the download; the callback's success result is the written file.
     */
    public void download(final File file) {
      // The common parameters are read now, so later changes to them do not affect this download.
      final String target = withParams ? withCommonParams(url) : url;
      EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          try {
            write(target, file);
            post(new Runnable() {
              @Override
              public void run() {
                callback.onSuccess(file);
              }
            });
          } catch (final IOException e) {
            post(new Runnable() {
              @Override
              public void run() {
                callback.onFailed(new APIStatus(-1, e));
              }
            });
          }
        }
      });
    }

    private void write(String target, File file) throws IOException {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      // Resuming starts from the current file length. For example, 1000 bytes already on disk
      // sends "Range: bytes=1000-".
      long start = breakPoint && file.exists() ? file.length() : 0;
      HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      if (start > 0) {
        connection.setRequestProperty("Range", "bytes=" + start + "-");
      }
      int code = connection.getResponseCode();
      if (code >= 400) {
        throw new IOException("HTTP " + code);
      }
      // The file is appended only when the server answers 206. If it answers 200 with the whole
      // body instead, the file is rewritten from byte 0.
      boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
      long done = append ? start : 0;
      long length = connection.getContentLengthLong();
      // A 206 with 500 bytes after a 1000-byte start gives total 1500. An unknown length makes
      // total -1.
      final long total = length < 0 ? -1 : done + length;
      try (InputStream in = connection.getInputStream();
           FileOutputStream out = new FileOutputStream(file, append)) {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
          out.write(buffer, 0, n);
          done += n;
          final long bytes = done;
          post(new Runnable() {
            @Override
            public void run() {
              // Progress carries the builder's url, without the common parameters.
              callback.onProgress(new ProgressUpdateEvent(url, bytes, total));
            }
          });
        }
      }
    }

    private void post(Runnable runnable) {
      // Without a callback nothing is posted, but the download still runs.
      if (callback != null) {
        MAIN.post(runnable);
      }
    }
  }

  static String withCommonParams(String url) {
    StringBuilder target = new StringBuilder(url);
    for (Map.Entry<String, String> param : getCommonParams().entrySet()) {
      // Adds "?" before the first parameter only when the url has none yet. For example, "a?x=1"
      // plus v=2 gives "a?x=1&v=2". Keys and values are percent-encoded.
      target.append(target.indexOf("?") < 0 ? '?' : '&')
          .append(android.net.Uri.encode(param.getKey())).append('=')
          .append(android.net.Uri.encode(param.getValue()));
    }
    return target.toString();
  }
}
