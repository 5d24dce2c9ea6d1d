package com.norvarel.game.words.main.attention;

/**
 * What the follow page hears from its RefreshHelper: the first load, a pull-down (a reload in
 * recommendation mode, newer videos in the follow feed), a pull-up, each with result or error.
 */
public abstract class RefreshCallback<T> {

    private boolean refreshing;

    public void onRefreshStart() {
        refreshing = true;
    }

    public void onLoadEnd() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The load answered with something to show. */
    public void onContentShown() {
    }

    /** A pull-up answered with nothing more. */
    public void onNoMoreData() {
    }

    public abstract void onLoadData(T data);

    public abstract void onLoadError(Throwable error);

    public abstract void onEmpty();

    public abstract void refreshData(T data);

    public abstract void onRefreshError(Throwable error);

    public abstract void onRefreshEnd();

    public abstract void onMoreData(T data);

    public abstract void onMoreError(Throwable error);
}
