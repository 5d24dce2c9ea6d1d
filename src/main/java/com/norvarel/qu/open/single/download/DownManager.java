/*
 * Builder-style downloader: with() fixes the URL, chained calls set the flags and the listener,
 * and request() chooses between the cached file and a network fetch. The cache file is
 * cacheDir/qdown/ followed by the hex of the URL's hash. Downloads go to a ".part" sibling file
 * and are renamed into place only on success, so a half-written file never has the cached name.
 */
package com.norvarel.qu.open.single.download;

import android.content.Context;

import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.model.APIStatus;

import java.io.File;

/**
 * Downloads a file (icons and the like) into the app's cache, named after its URL.
 * useCache: a file already there is handed over at once; useUpdate: it is fetched again anyway.
 */
public class DownManager {

  public interface OnSuccessListener {
    void onSuccess(File result, boolean mainThread);
  }

  private final Context context;
  private final String url;
  private boolean useCache;
  private boolean useUpdate;
  private OnSuccessListener successListener;

  private DownManager(Context context, String url) {
    // The application context is kept, so holding the builder does not keep an activity.
    this.context = context.getApplicationContext();
    this.url = url;
  }

  public static DownManager with(Context context, String url) {
    return new DownManager(context, url);
  }

  public DownManager useCache(boolean useCache) {
    this.useCache = useCache;
    return this;
  }

  public DownManager useUpdate(boolean useUpdate) {
    this.useUpdate = useUpdate;
    return this;
  }

  public DownManager onSuccess(OnSuccessListener listener) {
    successListener = listener;
    return this;
  }

  public void request() {
    final File file = new File(new File(context.getCacheDir(), "qdown"), Integer.toHexString(url.hashCode()));
    // With both useCache and useUpdate, a cached file is delivered now and the listener fires
    // again after the refreshed download.
    boolean cached = useCache && file.exists();
    if (cached && successListener != null) {
      successListener.onSuccess(file, true);
    }
    if (cached && !useUpdate) {
      return;
    }
    final File part = new File(file.getPath() + ".part");
    new RequestUtils.Builder(url).callback(new HttpCallback() {
      @Override
      public void onSuccess(Object result) {
        // If the rename fails, the listener is not called.
        if (part.renameTo(file) && successListener != null) {
          successListener.onSuccess(file, true);
        }
      }

      @Override
      public void onFailed(APIStatus status) {
        // Only the partial file is removed; an existing cached copy stays.
        part.delete();
      }
    }).download(part);
  }
}
