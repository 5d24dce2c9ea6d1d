/*
 * Hosts a QAppWebView as an app tab. onCreateView reads the fragment name and URL arguments, wires
 * the views and this fragment's page and chrome listeners, then loads the URL. The WebView reports
 * back through pageStart and pageError, which toggle the error view, through onProgressChanged,
 * and through shouldOverrideUrlLoading, which hands any URL that is not http(s) to another app.
 * Back navigation, from the toolbar button or the back key, skips over history entries that share
 * the current URL. Visibility changes restyle the status bar, and only a fragment named "task"
 * reports exposure and visible time; onDestroy tears the WebView down and clears a static WebKit
 * field by reflection.
 */
package com.norvarel.game.words.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QAppWebView;
import com.norvarel.qu.open.single.bridge.GameBridge;
import com.norvarel.qu.open.utlis.UrlUtils;
import com.norvarel.qu.open.view.GameErrorView;
import com.norvarel.qu.open.web.qruntime.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.web.qruntime.interfaces.IWebChromeClientListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebTabFragment extends BaseFragment implements View.OnClickListener, IPageLifeCycleListener,
        IWebChromeClientListener {
    private static final String TAG = WebTabFragment.class.getSimpleName();
    private QAppWebView webView;
    private ProgressBar progressBar;
    /**
     * Set as a side effect of getUrlArgument and read in onDestroy to drop the URL from UrlUtils;
     * it stays null when no arguments were given.
     */
    private String url;
    private GameErrorView errorView;
    private long lastTime = 0;
    private long timeoutMillis = 2000L;
    // task: 任务中心
    private String fragmentName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback acts only on becoming visible, and reapplies the root padding, the white
        // status bar and light mode on every such change rather than once.
        visibilityTracker.addCallback(new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    View rootView = getView().findViewById(R.id.rl_root);
                    if (rootView != null) {
                        rootView.setPadding(0, StatusBarHelper.getStatusBarHeight(getContext()), 0, 0);
                    }
                    StatusBarHelper.setStatusBarColor(getActivity(), getResources().getColor(R.color.white), 0);
                    StatusBarHelper.setStatusBarLightMode(getActivity());

                    // Only a fragment named "task" sends the exposure event; any other name,
                    // including the empty default, only restyles the status bar.
                    if ("task".equals(fragmentName)) {
                        PageTracker.reportEvent("Game/taskcenter", "taskcenter_page", "exposure", null);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_tab, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives the empty default, while missing arguments leave fragmentName
            // null; neither equals "task", so both skip the task-center events.
            fragmentName = args.getString("key_fragment_name", "");
        }

        // Order matters: initListeners and loadInitialUrl both use webView, which initViews looks
        // up, and loading comes last so the listeners are already registered when the first page
        // events arrive.
        initViews(view);
        initListeners();
        loadInitialUrl();
        return view;
    }

    private void initViews(View view) {
        FragmentActivity parent = getActivity();
        progressBar = (ProgressBar) view.findViewById(R.id.pb_web_progress);
        webView = (QAppWebView) view.findViewById(R.id.q_web_view);
        errorView = (GameErrorView) view.findViewById(R.id.game_error_view);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // The game bridge is registered before any URL is loaded, under the name the bridge object
        // itself reports.
        GameBridge gameBridge = new GameBridge(parent, webView);
        webView.addJavascriptInterface(gameBridge, gameBridge.getBridgeName());
    }

    private void initListeners() {
        if (webView != null) {
            webView.setPageLifeCycleListener(this);
            webView.setWebChromeClientListener(this);
        }
        // Refresh reloads whatever page the WebView currently holds, not the argument URL.
        errorView.setListener(new GameErrorView.ErrorClickListener() {
            @Override
            public void onRefreshClick() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    private void loadInitialUrl() {
        String url = getUrlArgument();
        if (!TextUtils.isEmpty(url) && webView != null) {
            // If the WebView already shows this URL it is reloaded instead of loaded again. An
            // empty or missing URL loads nothing and also skips adding the ad interface.
            if (url.equals(webView.getUrl())) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
            addAdJavascriptInterface();
        }
    }

    private String getUrlArgument() {
        // Besides returning the argument, this stores it in the url field that onDestroy relies
        // on.
        url = getArgument(Const.WEBVIEW_URL);
        return url;
    }

    @Override
    public void pageError(View view, String url) {
        // pageStart hides this view again, so after a refresh from the error view it disappears as
        // soon as the new load starts.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void pageStart(View view, String url, Bitmap bitmap) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void pageFinish(View view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(View view, String url) {
        // Returning true keeps the WebView from loading the URL itself; false lets ordinary
        // http(s) loading go on. If no activity can open the URL, only the two app prefixes
        // checked below show a toast and close the activity; other failures are just logged, and
        // true is still returned.
        if (this.shouldOpenExternally(url)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger.log("ActivityNotFoundException: " + e.getLocalizedMessage());
                if (url.startsWith("alipay")) {
                    Toast.makeText(App.get(), "未检测到支付宝", Toast.LENGTH_SHORT).show();
                    finishActivity();
                } else if (url.startsWith("weixin")) {
                    Toast.makeText(App.get(), "未检测到微信", Toast.LENGTH_SHORT).show();
                    finishActivity();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    protected void finishActivity() {
        FragmentActivity activity = getActivity();
        // The activity is finished only when ActivityStateUtils reports it active.
        if (ActivityStateUtils.isActive(activity)) {
            activity.finish();
        }

    }

    private boolean shouldOpenExternally(String aUrl) {
        boolean shouldOpen = false;
        if (!TextUtils.isEmpty(aUrl)) {
            if (aUrl.startsWith("alipay") || aUrl.startsWith("weixin") || aUrl.startsWith("qruntime")) {
                shouldOpen = true;
            } else if (!aUrl.startsWith("http://") && !aUrl.startsWith("https://")) {
                shouldOpen = true;
            }
        }
        return shouldOpen;
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onProgressChanged(int progress) {
        // Reports the WebView's load progress straight to the progress bar.
        progressBar.setProgress(progress);
    }

    private String getArgument(String key) {
        Bundle args = getArguments();
        return args == null ? null : args.getString(key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The result is ignored, so with no earlier page the button does nothing.
                goBackInHistory();
                break;
        }
    }

    /**
     * Trace: history [A, B, B] showing the last B: the scan counts 2 trailing B entries, then
     * stops at A; 2 differs from size 3, so goBackOrForward(-2) lands on A and true is returned.
     * With [B, B] the count equals the size, nothing moves and false is returned.
     */
    private boolean goBackInHistory() {
        if (webView == null) {
            return false;
        }

        if (!webView.canGoBack()) {
            return false;
        }

        boolean isBack = false;

        // 从历史列表末尾起统计与当前url相同的页面个数，据此决定返回的步数
        String currentUrl = webView.getUrl();
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        // A current index of 0 means there is no page behind this one, so the method returns false
        // without navigating.
        if (webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
            int backCount = 0;
            // The scan starts at the end of the list, not at the current index. With forward
            // entries, e.g. [A, B, C] while showing B, the last URL C differs, backCount stays 0
            // and a plain goBack runs.
            for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
                WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(i);
                String itemUrl = null;
                if (webHistoryItem != null) {
                    itemUrl = webHistoryItem.getUrl();
                }

                if (TextUtils.equals(itemUrl, currentUrl)) {
                    backCount++;
                } else {
                    break;
                }
            }

            // 取到需要返回的页面个数
            if (backCount > 0) {
                // 所有页面url都相同时不返回
                if (backCount != webBackForwardList.getSize()) {
                    // 前一个页面与当前页面url相同，执行该url相同的页面个数次goback
                    webView.goBackOrForward(-backCount);
                    isBack = true;
                }
            } else {
                // 前一个页面与当前页面url不相同，直接执行goback
                webView.goBack();
                isBack = true;
            }

        }
        return isBack;
    }

    @SuppressLint("JavascriptInterface")
    private void addAdJavascriptInterface() {
        try {
            // Both classes and the static factory are found by name at run time; if any is
            // missing, the exception is printed and no "cpcAndroid" object is added to the page.
            Class<?> client = Class.forName("com.iclicash.advlib.__remote__.framework.Ch4omeFw.ICh4omeLike");
            Class<?> cls = Class.forName("com.iclicash.advlib.ui.front.ADBrowser");
            Method method = cls.getDeclaredMethod("getADJavaScriptInterface", Context.class, client);
            // The static factory gets the app context and a null second argument, and its result
            // is exposed to page scripts as "cpcAndroid".
            Object result = method.invoke(null, QApp.get().getContext(), null);
            webView.addJavascriptInterface(result, "cpcAndroid");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The URL is removed from UrlUtils only if it is registered there.
        if (UrlUtils.isUrlExists(url)) {
            UrlUtils.removeUrl(url);
        }

        // Loading is stopped and the WebView detached from its parent before destroy;
        // removeAllViews runs only when a parent was found.
        if (webView != null) {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
                webView.removeAllViews();
            }
            webView.destroy();
            // Every reflection failure in clearBrowserFrameCallback is swallowed, so on a runtime
            // without that class or field the call does nothing.
            clearBrowserFrameCallback();
        }
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        // An empty string is returned before the WebView exists.
        return webView == null ? "" : webView.getTitle();
    }

    private static void clearBrowserFrameCallback() {
        try {
            // Sets the static sConfigCallback field of android.webkit.BrowserFrame to null, making
            // it accessible first since it is not public.
            Class<?> BrowserFrame = Class.forName("android.webkit.BrowserFrame");
            Field sConfigCallback = BrowserFrame.getDeclaredField("sConfigCallback");
            if (sConfigCallback != null) {
                sConfigCallback.setAccessible(true);
                sConfigCallback.set(null, null);
            }
        } catch (NoSuchFieldException e) {
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes the WebView and the JS timers that onPause may have paused.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumedAtMillis comes from the base class. Example: resumed at 10000 ms and paused at
        // 10400 ms gives a delta of 400, so the WebView is paused but its timers keep running.
        long delta = SystemClock.elapsedRealtime() - resumedAtMillis;
        if (webView != null) {
            webView.onPause();
        }
        // 恢复后600ms内不暂停js执行
        if (webView != null && delta > 600) {
            // pauseTimers applies to every WebView in the process, not only this one, which
            // onResume undoes with resumeTimers.
            webView.pauseTimers();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only for the first back event (repeat count 0) and only if history
        // actually moved; otherwise false lets the caller handle back as usual.
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && goBackInHistory();
    }

    @Override
    protected void onVisibleSeconds(int seconds) {
        // Only the "task" fragment reports its visible time, as the string value of seconds under
        // "use_time".
        if ("task".equals(fragmentName)) {
            Map<String, String> param = new HashMap<>();
            param.put("use_time", String.valueOf(seconds));
            PageTracker.reportEvent("Game/taskcenter", "taskcenter_page", "leave", param);
        }
    }
}
