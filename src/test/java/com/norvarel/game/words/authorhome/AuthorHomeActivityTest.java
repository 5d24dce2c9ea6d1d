/*
 * Robolectric tests of the author page, opened from an avatar tap in the feed or built directly
 * from an intent, with expected values taken from what the backend replacement answers.
 * attention() installs an app config that switches following on or off: @Before turns it on for
 * each test and @After turns it off, because AppContext is one shared instance. openFromFeed is
 * the common route: it waits for the first video, taps its avatar and builds the activity from the
 * intent that tap started. The tests cover the header fields, the page with no author, follow and
 * unfollow checked against server state, the error toast, paging on a tall screen and the
 * collapsing header.
 */
package com.norvarel.game.words.authorhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.R;
import com.norvarel.game.words.authorhome.activity.AuthorHomeActivity;
import com.norvarel.game.words.authorhome.model.AuthorInfoModel;
import com.norvarel.game.words.main.live_video.FeedTestBase;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.model.GameStartModel;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.qukan.ui.recycler.AdvancedRecyclerView;
import com.norvarel.stub.server.FeedEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class AuthorHomeActivityTest extends FeedTestBase {

  /**
   * Replaces the whole config with a fresh model rather than flipping one flag, so any other
   * settings set before are dropped.
   */
  private static void attention(boolean enabled) {
    GameStartModel config = new GameStartModel();
    config.settings = new GameStartModel.Settings();
    config.settings.attentionEnabled = enabled;
    AppContext.getInstance().setConfig(config);
  }

  @Before
  public void attentionOn() {
    attention(true);
  }

  @After
  public void attentionOff() {
    attention(false);
  }

  /** Taps the first card's avatar in the feed and opens the page the tap starts. */
  private AuthorHomeActivity openFromFeed() throws Exception {
    showFeed();
    waitUntil("first video playing", () -> playing(0, VIDEO_1));
    list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_card_avatar).performClick();
    // A one-element array lets the lambda below store the intent it found, since a lambda can
    // capture only effectively final locals.
    final Intent[] started = new Intent[1];
    // The assignment inside the condition keeps the intent, because getNextStartedActivity removes
    // it from the queue and a second call would not return it again.
    waitFor("author page started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
    assertEquals(AuthorHomeActivity.class.getName(), started[0].getComponent().getClassName());
    return Robolectric.buildActivity(AuthorHomeActivity.class, started[0]).setup().get();
  }

  private static String text(AuthorHomeActivity page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  @Test
  public void avatarOpensTheAuthorPage() throws Exception {
    AuthorHomeActivity page = openFromFeed();
    assertEquals("作者1", text(page, R.id.userhome_tv_nick_name));
    // These are the backend's values for the first card's author: like and fan counts, intro text,
    // six works and two labels, and the grid holds all six videos.
    assertEquals("100", text(page, R.id.userhome_like_num));
    assertEquals("10", text(page, R.id.userhome_fans_num));
    assertEquals("欢迎你访问我的主页~", text(page, R.id.userhome_text_auth_info));
    assertEquals("作品 6个", text(page, R.id.userhome_text_video_num));
    assertEquals(2, ((LabelsView) page.findViewById(R.id.userhome_labels)).getChildCount());
    AdvancedRecyclerView grid = page.findViewById(R.id.userhome_short_video_recycler_view);
    assertEquals(6, grid.getRecyclerView().getAdapter().getItemCount());
  }

  @Test
  public void withoutAnAuthorThePageToastsAndCloses() {
    // An intent with no extras gives the page no author, which is the case under test.
    AuthorHomeActivity page = Robolectric.buildActivity(AuthorHomeActivity.class, new Intent()).setup().get();
    assertEquals("该用户已飞向月球，换一个试试吧~", ShadowToast.getTextOfLatestToast());
    assertTrue(page.isFinishing());
  }

  @Test
  public void followAtOnceAndUnfollowThroughTheDialog() throws Exception {
    // Signing in is what separates this test from followErrorToastsTheServersMessage, where the
    // same tap is made signed out.
    signIn();
    AuthorHomeActivity page = openFromFeed();
    // The first tap follows with no confirmation: the fan count goes from 10 to 11, and the
    // server's list for the signed-in user becomes just a1.
    page.findViewById(R.id.userhome_attention).performClick();
    waitUntil("followed", () -> "已关注".equals(text(page, R.id.userhome_attention)));
    assertEquals("11", text(page, R.id.userhome_fans_num));
    assertEquals(Arrays.asList("a1"), FeedEndpoints.followedAuthors(server, AccountHelper.getUserId()));

    // On a followed author the tap opens a dialog, and its negative button is the one that
    // completes the unfollow: the label returns, fans go back to 10 and the server list is empty.
    page.findViewById(R.id.userhome_attention).performClick();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitUntil("unfollowed", () -> "关注".equals(text(page, R.id.userhome_attention)));
    assertEquals("10", text(page, R.id.userhome_fans_num));
    assertEquals(Collections.emptyList(), FeedEndpoints.followedAuthors(server, AccountHelper.getUserId()));
  }

  @Test
  public void followErrorToastsTheServersMessage() throws Exception {
    AuthorHomeActivity page = openFromFeed();
    page.findViewById(R.id.userhome_attention).performClick();
    // Signed out, the follow request fails; the toast shows the server's message text as it came,
    // and the button keeps its unfollowed label.
    waitUntil("error toast", () -> "not signed in".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("关注", text(page, R.id.userhome_attention));
  }

  @Test
  @Config(qualifiers = "h1000dp")
  public void pullUpOnAGridThatFitsShowsTheNextPage() throws Exception {
    // Author a7 is fetched directly through AuthorApi rather than through the feed, and the page
    // is built from that model.
    final AuthorInfoModel[] author = new AuthorInfoModel[1];
    // onFailure does nothing, so a failed request only shows up as the waitFor below running out.
    AuthorApi.requestAuthorInfo(RuntimeEnvironment.getApplication(), "a7", new ApiCallback<ApiResponse<AuthorInfoModel>>() {
      @Override
      public void onSuccess(ApiResponse<AuthorInfoModel> response) {
        author[0] = response.data;
      }

      @Override
      public void onFailure(GameApiException e) {
      }
    });
    waitFor("author a7", () -> author[0] != null);
    AuthorHomeActivity page = Robolectric.buildActivity(AuthorHomeActivity.class,
        new Intent().putExtra("author_info_model", author[0])).setup().get();
    AdvancedRecyclerView grid = page.findViewById(R.id.userhome_short_video_recycler_view);
    idle(50);
    // on this tall screen the first nine fit, so the grid cannot scroll
    assertEquals(9, grid.getRecyclerView().getAdapter().getItemCount());
    // Since the grid cannot scroll, pulling up is the only way to ask for more; going from 9 to 11
    // items means the next page added two.
    pullUp(grid);
    waitUntil("all eleven", () -> grid.getRecyclerView().getAdapter().getItemCount() == 11);
  }

  @Test
  public void collapsingTheHeaderShowsTheTitleBarFollowButton() throws Exception {
    AuthorHomeActivity page = openFromFeed();
    View titleFollow = page.findViewById(R.id.userhome_ll_title_attention);
    assertEquals(View.GONE, titleFollow.getVisibility());
    ((AppBarLayout) page.findViewById(R.id.userhome_appbar_layout)).setExpanded(false, false);
    waitUntil("collapsed", () -> titleFollow.getVisibility() == View.VISIBLE);
    // The title-bar button shows the follow state, still unfollowed here.
    assertEquals("关注", text(page, R.id.userhome_title_text));
  }
}
