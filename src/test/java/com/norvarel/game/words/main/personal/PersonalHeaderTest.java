package com.norvarel.game.words.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ApkUtils;
import com.norvarel.game.words.AppTest;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.personal.model.PersonalGameModel;
import com.norvarel.game.words.main.personal.model.PersonalModel;
import com.norvarel.game.words.main.personal.view.HeaderGroupView;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The personal page's header and game dialog with the server's data (the page itself waits for
 * the home feed's GameCardView: PersonalFragmentTest).
 */
public class PersonalHeaderTest extends AppTest {

  private static <T> T load(java.util.function.Consumer<ApiCallback<T>> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    call.accept(new ApiCallback<T>() {
      @Override
      public void onSuccess(T response) {
        result.set(response);
      }

      @Override
      public void onFailure(GameApiException e) {
        throw new AssertionError(e.message);
      }
    });
    waitFor("answer", () -> result.get() != null);
    return result.get();
  }

  @Test
  public void headerShowsTheUsersPageAndOpensItsUrlsByType() throws Exception {
    UserModel user = signIn();
    Application app = RuntimeEnvironment.getApplication();
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    HeaderGroupView header = new HeaderGroupView(activity);
    activity.setContentView(header);
    PersonalModel page = load(cb -> PersonalApi.requestPersonalInfo(app, cb));
    header.getNickView().setData(page.getUser_info());
    header.getMoneyView().setData(page.getWallet_list());
    header.getFuncView().setItems(page.getFunction_list(), "常用功能");

    assertEquals(user.getNickname(), ((TextView) header.findViewById(R.id.tv_nickname)).getText().toString());
    assertEquals("3枚", ((TextView) header.findViewById(R.id.tv_badge_count)).getText().toString());
    assertEquals("3260金币", ((TextView) header.findViewById(R.id.tv_gold_total)).getText().toString());
    GridLayout grid = header.getFuncView().findViewById(R.id.grid_layout);
    assertEquals(4, grid.getChildCount());

    header.findViewById(R.id.img_kefu).performClick();
    assertEquals("http://127.0.0.1:18080/pages/kefu.html",
        shadowOf(app).getNextStartedActivity().getStringExtra(Const.WEBVIEW_URL));
    grid.getChildAt(1).performClick(); // 官方网站, type 1
    Intent browser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(Uri.parse("http://127.0.0.1:18080/pages/site.html"), browser.getData());
  }

  @Test
  public void gameDialogDownloadsAndInstalls() throws Exception {
    signIn();
    Application app = RuntimeEnvironment.getApplication();
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    PersonalGameModel games = load(cb -> PersonalApi.requestGameList(app, cb));
    assertEquals("我玩过的游戏", games.getDiverison_title());
    PersonalGameDialog dialog = new PersonalGameDialog(activity, R.style.Dialog);
    dialog.setData(games.getList().get(1));
    dialog.show();
    assertEquals("欢乐象棋", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
    dialog.findViewById(R.id.tv_personal_download).performClick();
    waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
    assertEquals(ApkUtils.MIME_APK, shadowOf(app).getNextStartedActivity().getType());
    assertTrue(dialog.isShowing());
  }
}
