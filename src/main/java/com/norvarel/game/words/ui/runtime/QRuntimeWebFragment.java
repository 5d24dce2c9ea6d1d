/*
 * Hosts a web mini-game whose look and behaviour come from launch arguments. onViewCreated binds
 * the views and then calls loadPage. loadPage reads the task id, applies the game description
 * stored as a task property, and registers a GameBridge script interface. It then applies the
 * full-screen, toolbar, keep-screen, menu and orientation options, wires the menu buttons and
 * schedules the loading timeout. Loading ends in onLoadFinished, which hides the loading view and
 * settles which menu is shown. Close, menu, gift and back actions notify the page through
 * callHandler, and close and back also step back through StackManager.
 */
package com.norvarel.game.words.ui.runtime;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.ActionCallback;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.R;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QAppWebView;
import com.norvarel.qu.open.single.bridge.GameBridge;
import com.norvarel.qu.open.single.dialog.MoreDialog;
import com.norvarel.qu.open.single.download.DownManager;
import com.norvarel.qu.open.single.model.GameConfigModel;
import com.norvarel.qu.open.single.model.GameDescriptionModel;
import com.norvarel.qu.open.single.stack.StackManager;
import com.norvarel.qu.open.single.utils.PropertyUtil;
import com.norvarel.qu.open.single.utils.ScreenAdapterUtil;
import com.norvarel.qu.open.view.DragViewGroup;
import com.norvarel.qu.open.view.FrameImageView;
import com.norvarel.qu.open.view.GameErrorView;
import com.norvarel.qu.open.view.GameLoadingView;
import com.norvarel.qu.open.view.ProgressViewCircle;

import java.io.File;

public class QRuntimeWebFragment extends QWebFragment {
    private QAppWebView webView;
    // 菜单
    private View menuView;
    private View menuLeftView;
    // 红包
    private DragViewGroup dragMenu;
    private FrameImageView dragLogo;
    private ProgressViewCircle dragProgress;
    private TextView dragText;
    private TextView coinTitle;
    private TextView coinText;
    private RelativeLayout coinToastLayout;
    // 菜单
    private View closeButtonLeft;
    private View closeButton;
    private View moreButtonLeft;
    private View moreButton;
    private CountDownTimer timer = null;
    private long elapsedTime = 0;
    private GameLoadingView loadingView = null;
    private GameErrorView errorView = null;
    // 配置
    private boolean fullScreen = false;
    /**
     * Passed to every MoreDialog that the two more buttons open.
     */
    private GameConfigModel gameConfig = null;
    /**
     * Becomes true once onLoadFinished runs; the back key passes its negation to
     * StackManager.goBack.
     */
    private boolean pageLoaded = false;
    /**
     * Holds the last posted timeout runnable so that the next loadPage can remove it before
     * posting a new one.
     */
    private Runnable loadingTimeout = null;

    /**
     * Read from the "disable_stack" argument; when true, onDestroy leaves the StackManager entry
     * alone.
     */
    private boolean disableStack = false;
    /**
     * Sent as the only argument of the gift-menu click handler; it starts as "".
     */
    private String giftData = "";
    private String taskId = "";

    /**
     * Properties are grouped per task; for example, task id "42" reads from group "task_42". A
     * null task id gives "task_null" through string concatenation.
     */
    protected String getTaskProperty(String key) {
        return PropertyUtil.getProperty(App.get(), "task_" + taskId, key);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuView = view.findViewById(R.id.q_runtime_menu);
        menuLeftView = view.findViewById(R.id.q_runtime_menu_l);
        dragMenu = view.findViewById(R.id.q_runtime_menu_drag);
        dragLogo = view.findViewById(R.id.q_runtime_menu_drag_logo);
        dragProgress = view.findViewById(R.id.q_runtime_menu_drag_progress);
        dragText = view.findViewById(R.id.q_runtime_menu_drag_text);

        coinTitle = view.findViewById(R.id.game_loading_game_coin_title);
        coinText = view.findViewById(R.id.game_loading_game_coin_text);
        coinToastLayout = view.findViewById(R.id.game_loading_game_coin_toast);
        // 菜单
        closeButtonLeft = view.findViewById(R.id.q_runtime_menu_close_btn_l);
        closeButton = view.findViewById(R.id.q_runtime_menu_close_btn);
        moreButtonLeft = view.findViewById(R.id.q_runtime_menu_more_btn_l);
        moreButton = view.findViewById(R.id.q_runtime_menu_more_btn);
        loadingView = view.findViewById(R.id.game_loading_view);
        errorView = view.findViewById(R.id.game_error_view);

        // Runs last because loadPage dereferences the menu, loading and error views found above.
        loadPage(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.q_runtime_layout;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new argument is compared with the task id that is loaded now. On a mismatch, or when
        // none is loaded, the stack info is logged and the page is loaded again without saved
        // state.
        String taskId = getStringArgument("task_id");
        if (this.taskId == null || !this.taskId.equals(taskId)) {
            Log.e("QRuntime", String.format("打开页面错乱了，%s和%s不匹配,自动重新刷新页面，当前栈信息：%s", this.taskId, taskId, StackManager.getInfo()));
            this.taskId = taskId;
            loadPage(null);
        }
    }

    /**
     * Can run several times: from the timeout, from loadPage when no loading view is wanted, and
     * from callers. Each run sets the same state. show_menu "1" keeps only the right menu, "2"
     * only the left one, and any other value hides both.
     */
    public void onLoadFinished(Object o) {
        pageLoaded = true;
        if (loadingView != null) {
            loadingView.hide();
        }

        if ("1".equals(getStringArgument("show_menu"))) {
            menuView.setVisibility(View.VISIBLE);
        } else {
            menuView.setVisibility(View.GONE);
        }

        if ("2".equals(getStringArgument("show_menu"))) {
            menuLeftView.setVisibility(View.VISIBLE);
        } else {
            menuLeftView.setVisibility(View.GONE);
        }
    }

    private void applyGameDescription(String descJSON) {
        // If no model comes back from the JSON, nothing is changed.
        final GameDescriptionModel model = JSONUtils.toObj(descJSON, GameDescriptionModel.class);
        if (model == null)
            return;

        FragmentActivity activity = getActivity();
        // TaskDescription exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(model.getLabel()));
        }
        if (loadingView != null)
            loadingView.setInfo(null, null, model.getLabel());

        if (loadingView != null)
            loadingView.setLabels(model.getLoadings());

        // The label and loading texts are applied before this check, so the loading view has text
        // even when there is no icon or no activity.
        if (TextUtils.isEmpty(model.getIcon()) || activity == null)
            return;

        // A cached copy of the icon is used when present, and no update check is made.
        DownManager.with(activity, model.getIcon())
                .useCache(true)
                .useUpdate(false)
                .onSuccess(new DownManager.OnSuccessListener() {
                    @Override
                    public void onSuccess(File result, boolean mainThread) {
                        // The activity is fetched again because the download may finish after the
                        // fragment has left it. Any exception is swallowed, which leaves the
                        // label-only state in place.
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
                            if (loadingView != null) {
                                loadingView.setInfo(model.getIcon(), bitmap, model.getLabel());
                            }
                            FragmentActivity activity = getActivity();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                                getActivity().setTaskDescription(new ActivityManager.TaskDescription(model.getLabel(), bitmap));
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .request();
    }

    @Override
    public void pageError(View view, String errorCode) {
        // The error view appears only while the loading view is still visible, so errors after
        // loading has finished do not cover the game.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void pageStart(View view, String url, Bitmap favicon) {
        // Each new page start hides an earlier error, for example after the refresh button reloads
        // the page.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadPage(final Bundle savedInstanceState) {
        super.loadPage(savedInstanceState);
        // Read again on every load, so a restart from the menu or a reload from onNewIntent uses
        // the current arguments.
        taskId = getStringArgument("task_id");
        disableStack = getBooleanArgument("disable_stack", false);
        applyGameDescription(getTaskProperty("description"));

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // WebView
            webView = getWebView();
            // A new bridge is created and registered under its own reported name on every load.
            GameBridge bridge = new GameBridge(activity, webView);
            webView.addJavascriptInterface(bridge, bridge.getBridgeName());

            // "1" always means full screen, and "2" means full screen only without a notch. Any
            // other value leaves fullScreen as it was.
            if ("1".equals(getStringArgument("full_screen"))) {
                fullScreen = true;
            } else if ("2".equals(getStringArgument("full_screen"))) {
                fullScreen = !ScreenAdapterUtil.hasNotchScreen(activity);
            }

            // showBar
            if (getBooleanArgument("show_bar", false)) {
                // The show_bar argument is read as a string flag or a boolean through
                // getBooleanArgument.
                getToolbarLayout().setVisibility(View.VISIBLE);
            } else {
                getToolbarLayout().setVisibility(View.GONE);
            }

            // keep_screen
            if (getBooleanArgument("keep_screen", false)) {
                // The keep-screen flag is added or cleared on each load, so a reload with the
                // option off clears a flag set earlier.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // show_menu
            menuLeftView.setVisibility(View.GONE);
            // The left menu is hidden and the right one is shown for both "1" and "2".
            // onLoadFinished later swaps to the left menu for "2".
            if ("1".equals(getStringArgument("show_menu")) || "2".equals(getStringArgument("show_menu"))) {
                menuView.setVisibility(View.VISIBLE);
            } else {
                menuView.setVisibility(View.GONE);
            }

            // orientation
            if ("landscape".equals(getStringArgument("orientation"))) {
                // Any value other than "landscape", including a missing one, locks the orientation
                // to portrait.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // 菜单按钮
            closeButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page hears about the close before the stack steps back. When
                    // StackManager.goBack returns false, the whole activity is finished.
                    webView.callHandler("miniGameMenuCloseClick", new String[0]);
                    if (!StackManager.goBack(getActivity())) {
                        finishActivity();
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.callHandler("miniGameMenuCloseClick", new String[0]);
                    if (!StackManager.goBack(getActivity())) {
                        finishActivity();
                    }
                }
            });

            // 金币和红包
            dragMenu.setAdsorbEnable(true);
            // Drag snapping is on, and a click sends the current giftData to the page.
            dragMenu.setOnDragClickListener(new DragViewGroup.OnDragClickListener() {
                @Override
                public void onClick(View v) {
                    webView.callHandler("miniGameGiftMenuClick", new String[]{giftData});
                }
            });
            // Shared by both more buttons. It sends the chosen item as JSON. A system "restart"
            // item reruns loadPage with the saved state captured by this closure, and a system
            // "kefu" item opens feedback.
            final MoreDialog.Listener listener = new MoreDialog.Listener() {
                @Override
                public void onClick(View view, GameConfigModel.MoreModel model) {
                    webView.callHandler("miniGameMenuClick", new String[]{JSONUtils.toJSON(model)});
                    // 重新刷新
                    if ("system".equals(model.getType()) && "restart".equals(model.getEvent())) {
                        loadPage(savedInstanceState);
                    } else if ("system".equals(model.getType()) && "kefu".equals(model.getEvent())) {
                        openFeedback();
                    }
                }
            };
            // Each click builds a new dialog from whatever gameConfig holds at that moment.
            moreButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new MoreDialog(getActivity(), gameConfig, listener)).show();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new MoreDialog(getActivity(), gameConfig, listener)).show();

                }
            });

            // loading_timeout is in milliseconds, default 10000. A missing value makes parseInt
            // throw and the default stays. The posted runnable forces onLoadFinished even if
            // loading never finishes; a new load drops the one an earlier load posted.
            int timeout = 10000;
            try {
                timeout = Integer.parseInt(getStringArgument("loading_timeout"));
            } catch (Exception e) {
            }

            loadingView.removeCallbacks(loadingTimeout);
            loadingView.postDelayed(loadingTimeout = new Runnable() {
                @Override
                public void run() {
                    onLoadFinished(null);
                }
            }, timeout);
            // show_loading
            if (getBooleanArgument("show_loading", false)) {
                // When loading is not shown, loading finishes at once. The timeout posted above
                // still fires later and calls onLoadFinished again with the same result.
                loadingView.show();
            } else {
                // 不需要显示loading
                onLoadFinished(null);
            }

            // Refresh reloads the current web view; pageStart then hides this error view.
            errorView.setListener(new GameErrorView.ErrorClickListener() {
                @Override
                public void onRefreshClick() {
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });

        }
    }

    /**
     * The host web view is opened through the app's locale bridge, in a context that carries this
     * fragment's web view.
     */
    private void openFeedback() {
        IH5LocaleBridge localeBridge = QApp.get().getLocaleBridge();
        HybridContext context = new HybridContext();
        context.mWebView = webView;

        ApiRequest.OpenHostWebViewItem openNativePageItem = new ApiRequest.OpenHostWebViewItem();
        openNativePageItem.url = "https://feedback.example/inapp/feedback/index.html?channel=game&auth=YOUR_AUTH_TOKEN";
        localeBridge.openHostWebview(context, openNativePageItem, new ActionCallback<ApiResponse.OpenNativePageInfo>() {
            @Override
            public void action(ApiResponse.OpenNativePageInfo openNativePageInfo) {
                handlePageInfo(openNativePageInfo);
            }
            private void handlePageInfo(ApiResponse.OpenNativePageInfo openNativePageInfo) {
            }
        });
    }

    /**
     * Full screen is reapplied only on the first time the page becomes visible, and only when
     * loadPage set fullScreen.
     */
    @Override
    public void onUserVisibilityChanged(boolean firstVisible) {
        // 全屏模式需要重新设定一下
        if (firstVisible && fullScreen) {
            ActivityUtils.applyFullScreen(getActivity());
        }
    }

    /**
     * Only a down event of the back key is handled here. StackManager gets the listener that tells
     * the page about the back click, plus whether loading is still pending. A true result consumes
     * the key, and anything else goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理后退键
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (StackManager.goBack(getActivity(), true, !pageLoaded, new StackManager.Listener() {
                @Override
                public void clickKey() {
                    webView.callHandler("miniGameBackClick", new String[0]);
                }
            })) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The stack entry is released by this fragment's class unless disable_stack was set.
        if (!disableStack) {
            StackManager.recycleTask(getClass());
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
    }
}
