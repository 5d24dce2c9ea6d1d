package com.norvarel.game.words.main.live_video.listener;

/**
 * What a feed hears from its loader: the first load (with its loading state), a pull-down
 * refresh and a pull-up load-more, each with its result or error and then its end.
 */
public abstract class LoadCallback<T> {

    private boolean loading;

    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public abstract void onRefreshResult(T data);

    public abstract void onError(Throwable throwable);

    public abstract void onRefreshedResult(T data);

    public abstract void onRefreshError(Throwable throwable);

    public abstract void onRefreshFinished();

    public abstract void onAppendResult(T data);

    public abstract void onLoadMoreError(Throwable throwable);

    public abstract void onLoadMoreFinished();
}
