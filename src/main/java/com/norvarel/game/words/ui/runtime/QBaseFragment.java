/*
 * Base fragment that reads launch arguments, forwards visibility-related lifecycle callbacks to a
 * VisibilityTracker, and reports how long a page was shown. onCreate reads the web key and URL and
 * stamps the creation time, and onResume stamps the resume time. onPause reports the time since
 * the last resume, and onDestroy reports the time since creation. Both reports carry the page name
 * from the subclass and one lazily created session id. The tracker's visible flag is saved with
 * the instance state and replayed through setUserVisibleHint when the view state is restored.
 */
package com.norvarel.game.words.ui.runtime;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.words.main.live_video.adapter.FragmentVisibilityAdapter;
import com.norvarel.game.words.main.live_video.helper.VisibilityTracker;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.utlis.ReportUtil;

import java.util.UUID;

public abstract class QBaseFragment extends Fragment {
    /**
     * The adapter wraps this fragment, and every resume, pause, hint and hidden callback below is
     * passed on to this tracker.
     */
    protected VisibilityTracker visibilityTracker = new VisibilityTracker(new FragmentVisibilityAdapter(this));

    /**
     * Both stamps are SystemClock.elapsedRealtime values in milliseconds, so they keep counting
     * while the device sleeps and do not follow wall-clock changes.
     */
    protected long createdAtMillis = 0;
    protected long resumedAtMillis = 0;
    /**
     * Created on the first report and then reused, so the pause reports and the destroy report of
     * one fragment share the same id.
     */
    String sessionId = null;
    String webKey = "";
    String webUrl = "";
    protected String getStringArgument(String key) {
        Bundle args = getArguments();
        return args == null ? null : args.getString(key);
    }
    protected int getIntArgument(String key, int defValue) {
        Bundle args = getArguments();
        return args == null ? defValue : args.getInt(key, defValue);
    }

    /**
     * A string value takes precedence over a boolean one: "1" or "true" gives true, and any other
     * non-empty string gives false ("yes" gives false). An empty or missing string falls back to
     * getBoolean with the given default.
     */
    protected boolean getBooleanArgument(String key, boolean defValue) {
        Bundle args = getArguments();
        if (args != null) {
            String v = args.getString(key, "");

            if (TextUtils.isEmpty(v)) {
                defValue = args.getBoolean(key, defValue);
            } else {
                defValue = "1".equals(v) || ("true".equals(v));
            }
        }
        return defValue;
    }

    /**
     * 获取或创建 sessionId
     */
    private synchronized String getOrCreateSessionId() {
        // The method is synchronized so that two first calls cannot create two ids. The UUID's
        // 36-character text loses its 4 dashes and becomes 32 hex characters.
        if (sessionId != null) {
            return sessionId;
        }

        sessionId = UUID.randomUUID().toString();
        sessionId = sessionId.replace("-", "");
        return sessionId;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringArgument returns null for an absent key, so both fields can end up null even
        // though they start as "".
        webKey = getStringArgument("key_web");
        webUrl = getStringArgument(Const.WEBVIEW_URL);
        createdAtMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityTracker.onResume();
        resumedAtMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityTracker.onPause();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // For example, a resume at 5000 ms and a pause at 12500 ms report 7500 ms under code
        // 100017.
        long elapsedPageViewTime = elapsedRealtime - resumedAtMillis;
        ReportUtil.reportTimeForWeb(App.get(), webKey, 100017, elapsedPageViewTime, getPageName(), webUrl, getOrCreateSessionId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Measured from onCreate rather than from the last resume, so this covers the whole life
        // of the fragment, including time spent paused.
        long elapsedPageViewTime = elapsedRealtime - createdAtMillis;
        ReportUtil.reportTimeForWeb(App.get(), webKey, 100018, elapsedPageViewTime, getPageName(), webUrl, getOrCreateSessionId());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityTracker.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibilityTracker.onHiddenChanged(hidden);
    }

    /**
     * 保存 Fragment 的可见性值 visiable，在 onViewStateRestored 中将它恢复
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key "visiable" must match the one read in onViewStateRestored.
            outState.putBoolean("visiable", visibilityTracker.isVisible());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved flag goes back through setUserVisibleHint, so both the superclass and the
            // tracker receive it.
            setUserVisibleHint(savedInstanceState.getBoolean("visiable"));
        }
    }

    /**
     * The name returned here is sent with every time report.
     */
    protected abstract String getPageName();
}
