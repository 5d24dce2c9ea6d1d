/*
 * Holds the feed's VideoItem list and serves it to a RecyclerView, with each item choosing its own
 * layout. getItemViewType returns the item's layout id, which onCreateViewHolder inflates
 * directly. Each mutating method changes the list, sends the matching RecyclerView notification
 * and then calls the CacheListener, so the listener sees an adapter that is already up to date. A
 * holder remembers its bound item so the item can be unbound before rebinding or recycling, and
 * told when its view is attached or detached.
 */
package com.norvarel.game.words.main.live_video.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.main.live_video.item.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's pages and the RecyclerView adapter that shows them, one item per page. Every change
 * is told to the RecyclerView and then to the listener.
 */
public class VideoItemCache extends RecyclerView.Adapter<VideoItemCache.Holder> {

    public interface CacheListener {
        void onCacheUpdated();
    }

    private final List<VideoItem> items = new ArrayList<>();
    /**
     * Optional; while it is null, changes are told only to the RecyclerView.
     */
    private CacheListener listener;

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public int size() {
        return items.size();
    }

    public VideoItem get(int position) {
        // Returns null instead of throwing for an index outside 0..size-1.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean hasData() {
        return !items.isEmpty();
    }

    public int indexOf(VideoItem item) {
        return items.indexOf(item);
    }

    public void replaceAll(List<VideoItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        updated();
    }

    public void addAll(List<VideoItem> newItems) {
        // start is taken before adding, so 10 existing items plus 5 new ones notify an insert of 5
        // at index 10.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
        updated();
    }

    /** Removes the items from {@code from} up to, not including, {@code to}. */
    public void removeRange(int from, int to) {
        // from >= to is an empty range and sends no notification. removeRange(2, 5) removes items
        // 2, 3 and 4 and notifies 3 removals starting at 2.
        if (from >= to) {
            return;
        }
        items.subList(from, to).clear();
        notifyItemRangeRemoved(from, to - from);
        updated();
    }

    public void remove(VideoItem item) {
        // Matches by equals, and an item that is not found changes and notifies nothing.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
            updated();
        }
    }

    private void updated() {
        if (listener != null) {
            listener.onCacheUpdated();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id also serves as the view type, so items with the same layout share recycled
        // holders.
        return items.get(position).getLayoutId();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A reused holder may still carry its previous item, which is unbound first so it releases
        // the view before the new item binds.
        if (holder.item != null) {
            holder.item.unbindView(holder.itemView);
        }
        holder.item = items.get(position);
        holder.item.bindView(holder.itemView);
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        if (holder.item != null) {
            holder.item.unbindView(holder.itemView);
            // Cleared so the attach, detach and next-bind steps skip a recycled holder.
            holder.item = null;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        if (holder.item != null) {
            // Attach and detach call onViewShown and onViewHidden on whichever item is bound to
            // the holder at that moment.
            holder.item.onViewShown(holder.itemView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        if (holder.item != null) {
            holder.item.onViewHidden(holder.itemView);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        VideoItem item;

        Holder(View itemView) {
            super(itemView);
        }
    }
}
