/*
 * Keeps the main screen's tab fragments in step with the bottom tab strip. The constructor keeps
 * only config tabs whose key maps to a fragment. Before onAdHidden, selectTab only records the
 * wanted index in pending. After it, selectTab hides the current fragment and shows or adds the
 * chosen one, tagged "tab_"+key so it can be found again. current, the shown index, drives saved
 * state, back presses, new intents and the resume/pause visibility calls. It is -1 before the
 * first fragment is shown and after onDestroy.
 */
package com.norvarel.game.words.main.bottom_tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.common.utils.AppConfig;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.main.home.HomeFragmet;
import com.norvarel.game.words.main.personal.PersonalFragment;
import com.norvarel.game.words.ui.GameFragment;
import com.norvarel.game.words.ui.GameX5Fragment;
import com.norvarel.game.words.ui.VisibilityAware;
import com.norvarel.game.words.ui.WebTabFragment;
import com.norvarel.qu.open.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs, built from the server's tab config: one fragment per tab key, created
 * when first selected and switched by hide/show. The tab fragments appear once the splash is gone.
 */
public class TabsController {

  private static final String KEY_CURRENT = "tabs_current_key";

  private final MainActivity activity;
  private final BottomTabsView bottomTabs;
  private final List<BottomTabsItemModel> tabs = new ArrayList<>();
  private String defaultUrl;
  /**
   * -1 means no tab fragment is shown.
   */
  private int current = -1;
  /**
   * The index to show once the ad is hidden. It starts at the adapter's default and is replaced by
   * restored state or by taps made before then.
   */
  private int pending;
  /**
   * Stays false until onAdHidden, and until then selectTab only moves the strip's highlight.
   */
  private boolean adHidden;

  public TabsController(MainActivity activity, BottomTabsView bottomTabs) {
    this.activity = activity;
    this.bottomTabs = bottomTabs;
    // newFragment builds an instance here only to test the key, and that instance is discarded.
    for (BottomTabsItemModel tab : AppContext.getInstance().getTabConfig().tabs) {
      // a tab key without a fragment in this app is skipped
      if (newFragment(tab.key) != null) {
        tabs.add(tab);
      }
    }
    BottomTabsAdapter adapter = new BottomTabsAdapter(tabs, new BottomTabsAdapter.OnTabClickListener() {
      @Override
      public void onTabClick(int index) {
        selectTab(index);
      }
    });
    bottomTabs.setAdapter(adapter);
    pending = adapter.getDefaultSelectedIndex();
  }

  /**
   * The fragment of a tab key; null for a key this app has no page for.
   */
  static Fragment newFragment(String key) {
    if ("home".equals(key)) {
      return new HomeFragmet();
    }
    if ("game".equals(key)) {
      // The X5 fragment is used only when GAME_RUNTIME equals "x5", ignoring case, and the build
      // is not debug. Otherwise GameFragment is used.
      boolean x5 = "x5".equalsIgnoreCase(AppConfig.getString(App.get(), "GAME_RUNTIME")) && !App.isDebug();
      return x5 ? new GameX5Fragment() : new GameFragment();
    }
    if ("task".equals(key)) {
      return new WebTabFragment();
    }
    if ("personal".equals(key)) {
      return new PersonalFragment();
    }
    return null;
  }

  /**
   * The page the game tab opens, when the start intent names one.
   */
  public void setDefaultUrl(String url) {
    defaultUrl = url;
  }

  public void onRestoreState(Bundle state) {
    // The saved key is looked up rather than an index, so the right tab is found even if its
    // position in the list differs. An unknown key leaves pending as it was.
    int index = state == null ? -1 : indexOf(state.getString(KEY_CURRENT));
    if (index >= 0) {
      pending = index;
    }
  }

  public void onSaveState(Bundle state) {
    if (current >= 0) {
      // Saved as the tab key, which onRestoreState maps back to an index.
      state.putString(KEY_CURRENT, tabs.get(current).key);
    }
  }

  public void onAdHidden() {
    adHidden = true;
    // With a tab already shown, this only re-highlights it, because selectTab returns when index
    // equals current. Otherwise the pending tab is shown.
    selectTab(current >= 0 ? current : pending);
  }

  public void selectTab(int index) {
    if (index < 0 || index >= tabs.size()) {
      return;
    }
    // The strip is highlighted even when the switch itself is deferred.
    bottomTabs.setSelectedIndex(index);
    if (!adHidden) {
      pending = index;
      return;
    }
    // Reselecting the shown tab changes nothing further.
    if (index == current) {
      return;
    }
    FragmentManager manager = activity.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment old = getCurrentFragment();
    if (old != null) {
      transaction.hide(old);
    }
    BottomTabsItemModel tab = tabs.get(index);
    // A fragment the FragmentManager already holds, for example one restored after recreation, is
    // found by its tag and shown rather than added a second time.
    Fragment fragment = manager.findFragmentByTag(tag(tab.key));
    if (fragment == null) {
      fragment = newFragment(tab.key);
      Bundle args = new Bundle();
      args.putString("key_fragment_name", tab.key);
      // The game tab opens defaultUrl when one is set, and every other tab opens its config url.
      // The URL reaches the game fragment only if setDefaultUrl ran before that fragment was first
      // created.
      args.putString(Const.WEBVIEW_URL, "game".equals(tab.key) && defaultUrl != null ? defaultUrl : tab.url);
      fragment.setArguments(args);
      transaction.add(R.id.main_fragment_container, fragment, tag(tab.key));
    } else {
      transaction.show(fragment);
    }
    // Committed immediately so the fragment state is updated before the visibility calls below.
    // Allowing state loss keeps a switch made after the activity saved its state from throwing.
    transaction.commitNowAllowingStateLoss();
    // The old fragment is told it is hidden before current moves, and only then is the new one
    // told it is visible.
    if (old instanceof VisibilityAware) {
      ((VisibilityAware) old).onUserVisibilityChanged(false);
    }
    current = index;
    if (fragment instanceof VisibilityAware) {
      ((VisibilityAware) fragment).onUserVisibilityChanged(true);
    }
  }

  public void switchTab(String key) {
    selectTab(indexOf(key));
  }

  public Fragment getCurrentFragment() {
    return current < 0 ? null : activity.getSupportFragmentManager().findFragmentByTag(tag(tabs.get(current).key));
  }

  /**
   * True when the shown tab used the back key.
   */
  public boolean onBackPressed() {
    Fragment fragment = getCurrentFragment();
    // Only a VisibilityAware fragment gets the back key, and false leaves it to the activity.
    return fragment instanceof VisibilityAware
        && ((VisibilityAware) fragment).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  public void onNewIntent(Intent intent) {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof VisibilityAware) {
      ((VisibilityAware) fragment).onNewIntent(intent);
    }
  }

  public void onResume() {
    notifyCurrent(true);
  }

  public void onPause() {
    notifyCurrent(false);
  }

  public void onDestroy() {
    // With current reset, getCurrentFragment returns null, so later resume, pause, back and intent
    // calls reach no fragment.
    current = -1;
  }

  /**
   * The tabs keep no state of the window's focus.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
  }

  public void setVisibility(boolean visible) {
    bottomTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public boolean isVisible() {
    return bottomTabs.getVisibility() == View.VISIBLE;
  }

  private void notifyCurrent(boolean visible) {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof VisibilityAware) {
      ((VisibilityAware) fragment).onUserVisibilityChanged(visible);
    }
  }

  private int indexOf(String key) {
    for (int i = 0; i < tabs.size(); i++) {
      // Every kept tab has a non-null key, since newFragment returns null for a null key. A null
      // key passed in here therefore matches nothing and gives -1.
      if (tabs.get(i).key.equals(key)) {
        return i;
      }
    }
    return -1;
  }

  private static String tag(String key) {
    return "tab_" + key;
  }
}
