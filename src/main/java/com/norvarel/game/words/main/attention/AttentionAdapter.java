/*
 * Maps adapter positions onto an optional header, the caller's video list and an optional footer,
 * and tells a grid layout to give header and footer the full row while videos take one span each.
 * The header and footer are single views set by the caller and reused as their rows; videos are
 * inflated and bound per position. A tap on a video reports its position, the video and the whole
 * list.
 */
package com.norvarel.game.words.main.attention;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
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
 * The recommendation grid: a header row (full width), the videos two by two, and a footer (full
 * width) once there is no more. A tap on a video goes to the listener with its adapter position.
 */
public class AttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * pos is the adapter position, which counts the header row; dataList is the adapter's own
     * video list.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos, LiveVideoModel item, List<LiveVideoModel> dataList);
    }

    private static final int TYPE_HEADER = 1, TYPE_VIDEO = 2, TYPE_FOOTER = 3;

    private final Context context;
    private final List<LiveVideoModel> videos;
    private View headerView;
    private View footerView;
    private boolean noMore;
    private OnItemClickListener listener;

    public AttentionAdapter(Context context, List<LiveVideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void addHeaderView(View header) {
        headerView = header;
    }

    public void addFooterView(View footer) {
        footerView = footer;
    }

    /** The server has no more videos: the footer row is shown after the last one. */
    public void markNoMore() {
        noMore = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The footer counts only when it is set and no more is marked. Example: a header, five
        // videos and the footer give 7 rows.
        return headerCount() + videos.size() + (footerView != null && noMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header, position 0 is the header, positions 1 to 5 are videos 0 to 4, and
        // position 6 is the footer.
        return position - headerCount() < videos.size() ? TYPE_VIDEO : TYPE_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The span lookup is set only for a GridLayoutManager; with any other layout manager
        // nothing is changed.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_VIDEO ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // The same header or footer view serves its row each time a holder is created for it.
            view = viewType == TYPE_HEADER ? headerView : footerView;
            // A view can have only one parent, so it is detached from any earlier parent before
            // the RecyclerView adds it.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_attention_video, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows keep their views as given, so only videos are bound.
        if (getItemViewType(position) != TYPE_VIDEO) {
            return;
        }
        // The video index is the position minus the header row.
        LiveVideoModel video = videos.get(position - headerCount());
        ImageLoader.with(context).load(video.getVideoCover())
                .into((ImageView) holder.itemView.findViewById(R.id.attention_video_cover));
        ActivityUtils.setText((TextView) holder.itemView.findViewById(R.id.attention_video_desc), video.desc);
        ActivityUtils.setText((TextView) holder.itemView.findViewById(R.id.attention_video_like),
                ActivityUtils.formatCount(video.getVoteUpCount()));
        // The like view is shown selected when hasVote is set.
        holder.itemView.findViewById(R.id.attention_video_like).setSelected(video.hasVote);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; NO_POSITION, given while the row is being
                // removed or the data changed, is skipped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    // The listener gets the adapter position, not the video index.
                    listener.onItemClick(pos, videos.get(pos - headerCount()), videos);
                }
            }
        });
    }
}
