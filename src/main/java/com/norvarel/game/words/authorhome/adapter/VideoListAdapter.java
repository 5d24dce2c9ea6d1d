/*
 * Binds the author's videos to grid cells that show the cover image and the formatted like count,
 * and hands taps to an OnVideoClickListener with the whole list and the tapped position. The list
 * passed in is kept as given, so AuthorVideoPager appends to it through getVideos. getItemCount is
 * zero until setState(1), so the grid stays empty in any other state; setState redraws everything.
 */
package com.norvarel.game.words.authorhome.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

import java.util.List;

/**
 * The author's videos as grid cells: cover and like count; a tap hands the list and position to
 * the listener. Nothing shows until setState(1) (content).
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnVideoClickListener {
        void onVideoClick(List<LiveVideoModel> videos, int position);
    }

    private final Context context;
    /**
     * This list is shared with getVideos' callers; changes they make show only after the adapter
     * is notified.
     */
    private final List<LiveVideoModel> videos;
    private OnVideoClickListener listener;
    private int state;

    public VideoListAdapter(Context context, List<LiveVideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    public List<LiveVideoModel> getVideos() {
        return videos;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /** 1: the videos are loaded and shown; any other state shows none. */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, state 0 with 10 videos shows none, and state 1 shows all 10.
        return state == 1 ? videos.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass is used because ViewHolder is abstract; the child views are
        // looked up by id on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_author_video, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        LiveVideoModel video = videos.get(position);
        ImageLoader.with(context).load(video.getVideoCover())
                .into((ImageView) holder.itemView.findViewById(R.id.author_video_cover));
        ((TextView) holder.itemView.findViewById(R.id.author_video_like)).setText(ActivityUtils.formatCount(video.getVoteUpCount()));
        // Each bind sets a new click listener, replacing the one left on a recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it stays right after items move. NO_POSITION means the cell is not currently
                // bound to an item, and the tap is then ignored.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onVideoClick(videos, holder.getAdapterPosition());
                }
            }
        });
    }
}
