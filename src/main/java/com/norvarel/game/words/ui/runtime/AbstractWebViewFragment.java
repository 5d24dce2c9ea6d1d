/*
 * Base fragment for showing a QAppWebView. Subclasses pick layouts through getLayoutResId and
 * getToolbarLayoutResId, and loadPage opens the argument URL, calling onNoUrl when there is none.
 * onViewCreated looks up the views, registers this fragment as page and chrome listener, fills the
 * toolbar and builds the UI handler, so loadPage and sendUiMessage must run after it. Ad callbacks
 * and a screen-lock flag are pushed into the page through named JS handlers. Back navigation skips
 * history entries that share the current URL, permission results go out to callbacks kept per
 * request code, and onDestroy tears down the WebView and the handler.
 */
package com.norvarel.game.words.ui.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvarel.bridge.function.ad.CpcAdReportEntity;
import com.norvarel.bridge.function.ad.ICpcNativeAdInteractionActivity;
import com.norvarel.bridge.utils.PermissionHelper;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.VisibilityAware;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.AbstractWebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QAppWebView;
import com.norvarel.qu.open.utlis.UrlUtils;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;
import com.norvarel.qu.open.web.qruntime.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.web.qruntime.interfaces.IWebChromeClientListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractWebViewFragment extends QBaseFragment implements View.OnClickListener, ICpcNativeAdInteractionActivity, VisibilityAware, IPageLifeCycleListener,
        IWebChromeClientListener {
    protected String url;
    private ViewGroup rootView;
    private QAppWebView webView;
    private RelativeLayout toolbarLayout;
    private ProgressBar progressBar;
    private Handler uiHandler;
    /**
     * Keyed by permission request code; every callback in the list for a code gets onSuccess or
     * onFailed once that request's result arrives.
     */
    private Map<Integer, List<AbstractWebViewActivity.PermissionCallback>> permissionCallbacks = new HashMap();
    /**
     * Cleared by the first onResume; while it is still true, neither onResume nor onPause sends
     * the screen-lock flag to the page.
     */
    private boolean isFirstResume = true;

    protected int getLayoutResId() {
        return R.layout.q_activity_abstract_webview;
    }

    /**
     * Returning 0 skips toolbar inflation, leaving the toolbar container empty.
     */
    protected int getToolbarLayoutResId() {
        return R.layout.q_toolbar_layout;
    }

    protected RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) view.findViewById(R.id.content_view);
        webView = (QAppWebView) view.findViewById(R.id.q_web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_web_progress);

        initListeners();

        toolbarLayout = (RelativeLayout) view.findViewById(R.id.q_toolbar_layout);

        int toolbarId = getToolbarLayoutResId();
        if (toolbarId != 0) {
            LayoutInflater.from(view.getContext()).inflate(toolbarId, toolbarLayout);
        }

        // The handler wraps the toolbar layout and exists only from here on; sendUiMessage and
        // onDestroy both depend on it.
        uiHandler = new AbstractWebViewActivity.MyHandler(toolbarLayout);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onVideoComplete() {
        // Each ad callback forwards to a page-side JS handler and does nothing before the WebView
        // has been found.
        if (webView != null) {
            webView.callHandler("onCompleteShowCPCVideoAD", (OnReturnValue) null);
        }
    }

    @Override
    public void onExitWhenVideoNotComplete() {
        if (webView != null) {
            webView.callHandler("onExitWhenVideoNotComplete", (OnReturnValue) null);
        }
    }

    @Override
    public void onAdLoadResult(int type, int loadStatus) {
        if (webView != null) {
            // The load result is serialized to JSON and passed as the single argument of the
            // page's "onAdLoadResult" handler.
            String data = JSONUtils.toJSON(new CpcAdReportEntity.AdShowResult(type, loadStatus));
            webView.callHandler("onAdLoadResult", new String[]{data});
        }
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    protected String getUrlArgument(Bundle savedInstanceState) {
        url = getStringArgument(Const.WEBVIEW_URL);
        return url;
    }

    protected void loadPage(Bundle savedInstanceState) {
        String url = getUrlArgument(savedInstanceState);
        // Mode defaults to 1 when absent; only 2 sends message 1 to the toolbar handler and
        // switches to full screen, which requires onViewCreated to have run.
        int mode = getIntArgument(Const.WEBVIEW_MODE, 1);
        if (mode == 2) {
            sendUiMessage();
            setFullScreen(true);
        }

        // If the WebView already shows this URL it is reloaded rather than loaded again; an empty
        // URL or a missing WebView goes to onNoUrl and skips the ad interface.
        if (!TextUtils.isEmpty(url) && webView != null) {
            if (url.equals(webView.getUrl())) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
            addAdJavascriptInterface();
        } else {
            onNoUrl();
        }
    }

    /**
     * Hook for subclasses; the default does nothing when there is no URL.
     */
    protected void onNoUrl() {

    }

    @SuppressLint("JavascriptInterface")
    private void addAdJavascriptInterface() {
        try {
            // The classes and the static factory are found by name at run time; if any is missing,
            // the exception is printed and no "cpcAndroid" object is added.
            Class<?> client = Class.forName("com.iclicash.advlib.__remote__.framework.Ch4omeFw.ICh4omeLike");
            Class<?> cls = Class.forName("com.iclicash.advlib.ui.front.ADBrowser");
            Method method = cls.getDeclaredMethod("getADJavaScriptInterface", Context.class, client);
            // The factory is called with the app context and a null second argument, and its
            // result is exposed to page scripts as "cpcAndroid".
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

    public QAppWebView getWebView() {
        return webView;
    }

    @Override
    protected String getPageName() {
        return webView != null ? webView.getTitle() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        // Sequence: the first resume sends nothing and clears the flag, each later pause sends 1
        // and each later resume sends 0, so the page hears of every pause and return after the
        // initial show.
        if (!isFirstResume) {
            setScreenLocked(0);
        }
        if (isFirstResume) {
            isFirstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumedAtMillis comes from the base class; e.g. a pause 400 ms after resume pauses the
        // WebView but leaves the process-wide JS timers running.
        long delta = SystemClock.elapsedRealtime() - resumedAtMillis;
        if (webView != null) {
            webView.onPause();
        }
        // 恢复后600ms内不暂停js执行
        if (webView != null && delta > 600) {
            webView.pauseTimers();
        }
        if (!isFirstResume) {
            setScreenLocked(1);
        }
    }

    protected void setFullScreen(boolean isFull) {
        FragmentActivity context = getActivity();
        // Without an activity and its intent nothing changes. Entering full screen clears
        // FORCE_NOT_FULLSCREEN before setting FULLSCREEN, and leaving does the reverse, so this
        // method never leaves both flags set.
        if (context != null && context.getIntent() != null) {
            if (isFull) {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }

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
        // Every back key event is consumed, key-down, key-up and repeats alike, whether or not
        // history moved.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBackInHistory();
            return true;
        }
        return false;
    }

    /**
     * 处理返回操作
     *
     * @return true -- 执行了历史记录返回，false -- 不存在历史页面可返回
     */
    protected boolean goBackInHistory() {
        // Trace: history [A, B, B] showing the last B counts 2 matching entries before A, so
        // goBackOrForward(-2) lands on A and true is returned; [B, B] counts 2, equal to the size,
        // so nothing moves and false is returned.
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
        // A current index of 0 means no earlier page exists, so false is returned without
        // navigating.
        if (webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
            int backCount = 0;
            // The scan starts at the end of the list, not at the current index: with forward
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

    private void initListeners() {
        if (webView != null) {
            webView.setPageLifeCycleListener(this);
            webView.setWebChromeClientListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // When there is no earlier page, a synthetic back key-up is passed to the
                // activity's onKeyDown so the activity decides what back means.
                if (!goBackInHistory()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                }
                break;
        }
    }

    public void sendUiMessage() {
        // Message 1 goes to the handler built in onViewCreated; calling this earlier fails because
        // uiHandler is still null.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs after super.onDestroy: the URL registration goes first, then the WebView,
        // and pending handler messages are dropped last.
        super.onDestroy();
        if (UrlUtils.isUrlExists(url)) {
            UrlUtils.removeUrl(url);
        }

        if (webView != null) {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
                webView.removeAllViews();
            }
            webView.destroy();
            clearBrowserFrameCallback();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    private static void clearBrowserFrameCallback() {
        // Before Jelly Bean the static field is reached by walking field types from WebView
        // through mWebViewCore and mBrowserFrame; later versions look up BrowserFrame by class
        // name. Failures in either branch are swallowed, so on runtimes lacking these members the
        // call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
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
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onProgressChanged(int progress) {
        // Reports the WebView's load progress straight to the progress bar.
        progressBar.setProgress(progress);
    }

    @Override
    public void pageError(View view, String url) {
    }

    @Override
    public void pageStart(View view, String url, Bitmap bitmap) {
    }

    @Override
    public void pageFinish(View view, String url) {
        // The bar is hidden once a page finishes, and also when a URL is handed to another app.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(View view, String url) {
        // Returning true keeps the WebView from loading the URL; false lets http(s) loading go on.
        // If no activity can open it, only the two app prefixes checked below show a toast and
        // close the activity; other failures are only logged, and true is still returned.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity context = getActivity();
        if (context != null) {
            PermissionHelper.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
        List<AbstractWebViewActivity.PermissionCallback> callbacks = this.permissionCallbacks.get(requestCode);
        if (callbacks != null) {
            // 结果之和为0表示全部授权
            int resultSum;
            // Granted results are 0 and denied ones are -1, so the sum is 0 only if all are
            // granted. Example: [0, 0] gives 0 and success; [0, -1] gives -1 and failure; an empty
            // array is set to -1 and fails.
            if (grantResults.length > 0) {
                resultSum = 0;
                for (int result : grantResults) {
                    resultSum += result;
                }
            } else {
                resultSum = -1;
            }

            // All callbacks under this request code are notified the same way, and the list stays
            // in the map afterwards.
            if (resultSum == 0) {
                for (AbstractWebViewActivity.PermissionCallback callback : callbacks) {
                    callback.onSuccess();
                }
            } else {
                for (AbstractWebViewActivity.PermissionCallback callback : callbacks) {
                    callback.onFailed();
                }
            }
        }
    }

    /**
     * The flag goes to the page's "switchScreenLocked" handler as a one-element string array, "1"
     * from onPause and "0" from onResume.
     */
    private void setScreenLocked(int locked) {
        if (webView != null) {
            String[] data = {String.valueOf(locked)};
            webView.callHandler("switchScreenLocked", data);
        }
    }

}
