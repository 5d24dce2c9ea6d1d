/*
 * Pager for the author grid's AdvancedRecyclerView. Each loadNextPage asks for page nextPage of
 * the videos by the author of the first video in the adapter's list. It appends the results to
 * that same list and tells the callback whether more pages remain. The adapter must be a
 * VideoListAdapter, whose list is changed in place here. nextPage advances only when a page is
 * non-empty.
 */
package com.norvarel.game.words.authorhome;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.norvarel.game.words.authorhome.adapter.VideoListAdapter;
import com.norvarel.game.words.authorhome.model.AuthorInfoModel;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.platform.log.Logger;
import com.norvarel.qukan.ui.recycler.AdvancedRecyclerView;

import java.util.List;

/**
 * Loads the further pages of an author's videos (the author of the videos already shown) and
 * appends them to the grid's list.
 */
public class AuthorVideoPager implements AdvancedRecyclerView.Pager {

    private final Context context;
    private final String tag;
    /** The first page came with the author page. */
    private int nextPage = 2;

    public AuthorVideoPager(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void loadNextPage(RecyclerView.Adapter<?> adapter, final AdvancedRecyclerView.PageCallback callback) {
        // The cast fails for any other adapter type.
        final List<LiveVideoModel> videos = ((VideoListAdapter) adapter).getVideos();
        // With no videos there is no author id to ask with, so paging ends here.
        if (videos.isEmpty()) {
            callback.onPageLoaded(false);
            return;
        }
        // The author id is taken from the first video on each call.
        AuthorApi.requestAuthorVideos(context, videos.get(0).getAuthorId(), nextPage,
                new ApiCallback<ApiResponse<AuthorInfoModel.VideosModel>>() {
                    @Override
                    public void onSuccess(ApiResponse<AuthorInfoModel.VideosModel> response) {
                        // response.data is used directly, without a null check.
                        List<LiveVideoModel> page = response.data.getList();
                        if (page != null && !page.isEmpty()) {
                            nextPage++;
                            videos.addAll(page);
                        }
                        // More pages remain only when this page had videos and the list is still
                        // shorter than the server's total. For example, 20 loaded of a total of 35
                        // gives true, while 35 of 35 gives false.
                        callback.onPageLoaded(page != null && !page.isEmpty() && videos.size() < response.data.getTotal());
                    }

                    @Override
                    public void onFailure(GameApiException e) {
                        Logger.error(tag, e.message);
                        // A failure reports that more pages remain, with nextPage unchanged, so
                        // the same page can be requested again.
                        callback.onPageLoaded(true);
                    }
                });
    }
}
