package com.norvarel.game.words.authorhome;

/**
 * An author was followed or unfollowed. fromHeader: posted by the follow list's header, which
 * has already updated itself; skipRefresh: lists need not redraw for it.
 */
public class AttentionEvent {
    public final String authorId;
    public final boolean followed;
    public final boolean fromHeader;
    public final boolean skipRefresh;

    public AttentionEvent(String authorId, boolean followed, boolean fromHeader, boolean skipRefresh) {
        this.authorId = authorId;
        this.followed = followed;
        this.fromHeader = fromHeader;
        this.skipRefresh = skipRefresh;
    }
}
