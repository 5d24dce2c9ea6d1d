/*
 * Shows a horizontal strip of followed authors and lets each item toggle its follow state in
 * place. setAuthors copies a list into the one list the adapter was built with. A tap flips the
 * author's state at once, redraws that item, then sends the change through
 * AttentionApi.changeAttention. The callback keeps the item in line with the request's outcome,
 * and a success is posted on the default EventBus as an AttentionEvent.
 */
package com.norvarel.game.words.main.attention;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.AttentionEvent;
import com.norvarel.game.words.main.personal.SpaceItemDecoration;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.GameApiException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AttentionHeaderView extends LinearLayout {
    private Context context;
    private RecyclerView recyclerView;
    private AttentionAuthAdapter adapter;
    private List<AttentionAuthModel> authors;
    private LinearLayoutManager layoutManager;
    private SpaceItemDecoration itemDecoration;

    public AttentionHeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setupList();
    }

    /**
     * Items get a 12 dp gap from SpaceItemDecoration. Nested scrolling is off, and the item
     * animator is null, so notifyItemChanged redraws an item without a change animation.
     */
    private void setupList() {
        authors = new ArrayList<>();
        adapter = new AttentionAuthAdapter(context, authors);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new SpaceItemDecoration(ScreenUtil.dpToPx(12.0F));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new AttentionAuthAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final AttentionAuthModel author = authors.get(position);
                // Reports the state from before the tap, since the flip happens on the next line.
                AttentionReporter.report("click", "", "", author.isFollowed());
                author.setFollowed(!author.isFollowed());
                adapter.notifyItemChanged(position);

                // The request carries the value that was just flipped, so it asks for the new
                // state; the id is turned into a string by concatenation.
                AttentionApi.changeAttention(getContext(), "" + author.getId(), author.isFollowed(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Only a successful request posts an AttentionEvent. A failure flips the
                        // state back, so the row shows what the server has.
                        EventBus.getDefault().post(new AttentionEvent("" + author.getId(), author.isFollowed(), true, false));
                    }

                    @Override
                    public void onFailure(GameApiException e) {
                        author.setFollowed(!author.isFollowed());
                        adapter.notifyItemChanged(position);
                    }

                    // A cancelled request leaves the flipped state on screen and posts no event.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_attention_header, this);
        recyclerView = (RecyclerView) findViewById(R.id.view_attention_rv);
    }

    /**
     * Fills the list in place rather than reassigning the field, because the adapter and the click
     * handler both read this same list object; a null argument makes addAll throw.
     */
    public void setAuthors(List<AttentionAuthModel> authors) {
        this.authors.clear();
        this.authors.addAll(authors);
        adapter.notifyDataSetChanged();
    }

}
