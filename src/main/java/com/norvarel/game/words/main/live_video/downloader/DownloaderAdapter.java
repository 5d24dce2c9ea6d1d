/*
 * Shows a list of DownloaderItem rows in a RecyclerView: every row inflates the same layout, and
 * the item at that position fills it through its own bind. Each item's type number is reported as
 * the view type, and the holders keep no state of their own.
 */
package com.norvarel.game.words.main.live_video.downloader;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.R;

import java.util.List;

/**
 * The rows of a download list page; each item binds its own row.
 */
public class DownloaderAdapter extends RecyclerView.Adapter<DownloaderAdapter.Holder> {

    /**
     * This one instance is handed to each row's download control by DownloaderItem.bindDownload.
     */
    static final Downloader DOWNLOADER = new Downloader();

    private final List<DownloaderItem> items;

    public DownloaderAdapter(List<DownloaderItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Because every type inflates the same layout, rows differ only in what each item's bind
        // sets.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloader, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        items.get(position).bind(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
