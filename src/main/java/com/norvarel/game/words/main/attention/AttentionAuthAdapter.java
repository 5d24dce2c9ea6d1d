/*
 * Shows the follow page's recommended authors as a row of chips. Each bind loads the author's
 * avatar as a circle, sets the nickname, and sets both the follow label and its selected state
 * from the followed flag. A tap reports the chip's current adapter position to the listener set
 * through setOnItemClickListener. The adapter keeps the list it was given and reads it on every
 * bind, so the caller must notify it after changing the list or a model's followed flag.
 */
package com.norvarel.game.words.main.attention;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

import java.util.List;

/**
 * The header row's author chips: avatar, name and follow state; a tap goes to the listener.
 */
public class AttentionAuthAdapter extends RecyclerView.Adapter<AttentionAuthAdapter.Holder> {

    /**
     * Receives the adapter position of the tapped chip, which indexes the list passed to the
     * constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<AttentionAuthModel> authors;
    /**
     * May stay null, and taps are then ignored.
     */
    private OnItemClickListener listener;

    public AttentionAuthAdapter(Context context, List<AttentionAuthModel> authors) {
        this.context = context;
        this.authors = authors;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_attention_author, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        AttentionAuthModel author = authors.get(position);
        ImageLoader.with(context).load(author.avatar).asCircle().into(holder.avatar);
        ActivityUtils.setText(holder.name, author.nickname);
        // The label and the selected state both come from isFollowed(), so they always agree.
        holder.follow.setText(author.isFollowed() ? R.string.feed_followed : R.string.feed_follow);
        holder.follow.setSelected(author.isFollowed());
        // The position is read when the tap happens rather than captured at bind time, because
        // items can move after binding. A holder whose position is NO_POSITION, such as one being
        // removed, reports nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView follow;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.attention_author_avatar);
            name = itemView.findViewById(R.id.attention_author_name);
            follow = itemView.findViewById(R.id.attention_author_follow);
        }
    }
}
