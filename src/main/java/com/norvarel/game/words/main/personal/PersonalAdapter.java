package com.norvarel.game.words.main.personal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvarel.game.words.main.personal.model.PersonalGameModel;
import com.norvarel.game.words.main.personal.view.PersonalGameCoverView;

import java.util.List;

/**
 * The personal page's list: the header views stacked in one full-width row at position 0, then a
 * PersonalGameCoverView per game.
 */
public class PersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_GAME = 2;

    private final Context context;
    private final List<PersonalGameModel.GameItem> games;
    private final LinearLayout headerLayout;

    public PersonalAdapter(Context context, List<PersonalGameModel.GameItem> games) {
        this.context = context;
        this.games = games;
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void addHeaderView(View view) {
        headerLayout.addView(view);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_GAME;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            if (headerLayout.getParent() != null) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            headerLayout.setLayoutParams(params);
            return new RecyclerView.ViewHolder(headerLayout) {
            };
        }
        PersonalGameCoverView cover = new PersonalGameCoverView(context);
        cover.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cover) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof PersonalGameCoverView) {
            PersonalGameModel.GameItem game = games.get(position - 1);
            ((PersonalGameCoverView) holder.itemView).setListBean(game);
        }
    }

    @Override
    public int getItemCount() {
        return 1 + (games == null ? 0 : games.size());
    }
}
