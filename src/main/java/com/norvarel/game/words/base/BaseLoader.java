package com.norvarel.game.words.base;

import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one piece of start-up data. Callbacks registered before the result wait for it; those
 * registered after get the last result at once.
 */
public abstract class BaseLoader<T> {

  public interface Callback<T> {
    void onSuccess(T data);

    void onFailure();
  }

  private final List<Callback<T>> callbacks = new ArrayList<>();
  private boolean finished;
  private T result;

  protected abstract void request(ApiCallback<ApiResponse<T>> callback);

  protected void onLoaded(T data) {
  }

  public void load() {
    load(null);
  }

  /**
   * Requests the data again; {@code listener}, if any, hears this request's own outcome.
   */
  public void load(final ApiCallback<ApiResponse<T>> listener) {
    request(new ApiCallback<ApiResponse<T>>() {
      @Override
      public void onSuccess(ApiResponse<T> response) {
        onLoaded(response.data);
        finish(response.data);
        if (listener != null) {
          listener.onSuccess(response);
        }
      }

      @Override
      public void onFailure(GameApiException e) {
        finish(null);
        if (listener != null) {
          listener.onFailure(e);
        }
      }
    });
  }

  public void registerCallback(Callback<T> callback) {
    if (finished) {
      deliver(callback);
    } else {
      callbacks.add(callback);
    }
  }

  private void finish(T data) {
    finished = true;
    result = data;
    List<Callback<T>> waiting = new ArrayList<>(callbacks);
    callbacks.clear();
    for (Callback<T> callback : waiting) {
      deliver(callback);
    }
  }

  private void deliver(Callback<T> callback) {
    if (result != null) {
      callback.onSuccess(result);
    } else {
      callback.onFailure();
    }
  }
}
