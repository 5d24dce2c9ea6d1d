/*
 * Shows one download list, chosen by the typeKey argument (1, 2 or 3) and fetched page by page
 * through EventRequest.requestDownloadList. Two lists move together: downloads holds the fetched
 * entities and items holds one row per entity at the same index for DownloaderAdapter, so removals
 * and inserts touch both at one position. Pull-to-refresh restarts from page 1, load-more asks for
 * the next page, and a failed or cancelled page is taken back off the counter. Between onCreate
 * and onDestroy the fragment listens on the default EventBus, on the main thread, for deleted
 * entities and DownloadStateEvents that edit both lists; the empty view shows whenever downloads
 * is empty.
 */
package com.norvarel.game.words.main.live_video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.EventRequest;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.model.DownloaderEntity;
import com.norvarel.game.words.ui.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloaderFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private DownloaderAdapter adapter;
    /**
     * Created in onCreate and handed to the adapter in initViews; the adapter keeps this same
     * list, so changes appear after notifyDataSetChanged.
     */
    private List<DownloaderItem> items;

    private int type;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based number of the last page requested; load-more raises it before asking and the
     * failure paths lower it again.
     */
    private int page = 1;
    /**
     * Fetched entities; updateEmptyView reads only this list, and the event handlers locate rows
     * by matching its entries.
     */
    private ArrayList<DownloaderEntity.DownloadEntity> downloads = new ArrayList<>();
    private ImageView emptyImage;
    private TextView emptyText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when an already registered object registers again, so the check keeps
        // this call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloader, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onVisibleSeconds(int seconds) { }

    @Override
    public void onNewIntent(Intent intent) { }

    @Override
    public void onUserVisibilityChanged(boolean visible) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Announces which list type this fragment showed, before it stops listening.
        EventBus.getDefault().post(new DownloaderTypeEvent(type));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    public static class DownloaderTypeEvent {
        private int type;

        public int getType() {
            return type;
        }

        public DownloaderTypeEvent(int type) {
            this.type = type;
        }
    }

    /**
     * Handled by refreshUi: state 0 uses packageName on list type 1 and download on type 2, state
     * 1 uses packageName on type 2, and state 2 only redraws type 2; the one-argument constructor
     * leaves both null.
     */
    public static class DownloadStateEvent {
        public DownloaderEntity.DownloadEntity download;
        public int state;
        public String packageName;

        public DownloadStateEvent(int state) {
            this.state = state;
        }

        public DownloadStateEvent(String packageName, DownloaderEntity.DownloadEntity download, int state) {
            this.packageName = packageName;
            this.download = download;
            this.state = state;
        }

    }

    private void initViews() {
        emptyImage = (ImageView) rootView.findViewById(R.id.img_bg);
        emptyText = (TextView) rootView.findViewById(R.id.tv_bg);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.view_refresh_layout);
        // type must be set before the first loadData below, and the event handlers compare against
        // it.
        type = getIntArgument("typeKey", 1);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.video_detail_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DownloaderAdapter(items);
        recyclerView.setAdapter(adapter);
        loadData(type, page);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.d("DownloaderFragment", "onRefresh");
                // Empties both lists and the view right away, so no stale rows show while page 1
                // loads.
                page = 1;
                items.clear();
                downloads.clear();
                adapter.notifyDataSetChanged();
                loadData(type, page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.d("DownloaderFragment", "onLoadMore");
                // The counter moves before the request; onFailure and onCancel lower it again if
                // it still equals the page they asked for.
                page++;
                loadData(type, page);
            }
        });
    }

    private void loadData(final int type, final int page) {
        // The callback uses the final parameters captured here, not the fields, so a response is
        // handled for the page and type it was requested with even if page has moved on.
        EventRequest.requestDownloadList(this.getContext(), "", page, type, new ApiCallback<ApiResponse<DownloaderEntity>>() {
            @Override
            public void onSuccess(ApiResponse<DownloaderEntity> response) {
                if (downloads != null) {
                    if (response != null && response.data != null && response.data.getList() != null) {
                        // A page-1 answer replaces everything listed, including rows events
                        // inserted meanwhile, so a reload never duplicates rows.
                        if (page == 1) {
                            items.clear();
                            downloads.clear();
                        }
                        // Null entries get no row, so they are left out of downloads too, which
                        // keeps both lists index-aligned.
                        response.data.getList().removeAll(Collections.singleton(null));
                        // The entities are appended here; the matching rows are built below from
                        // the same list.
                        downloads.addAll(response.data.getList());
                    }
                }
                // Called for every response, including ones that carry no list.
                updateEmptyView();
                // None of these three missing-data cases touches the lists; each only stops the
                // refresh and load-more indicators.
                if (response == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else if (response.data == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else if (response.data.getList() == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    // Type 1 rows get a detail built from values PrefUtil stored under a key
                    // prefix plus the package name.
                    if (type == 1) {
                        for (int i = 0; i < response.data.getList().size(); i++) {
                            DownloadHeaderItem item = new DownloadHeaderItem(0);
                            DownloaderEntity.DownloadEntity downloadEntity = response.data.getList().get(i);
                            DownloaderEntity.DownloadEntity.DownloadDetailEntity detail = new DownloaderEntity.DownloadEntity.DownloadDetailEntity();
                            detail.setTotalSize(PrefUtil.getLong("key_game_download_total" + downloadEntity.getPackageName()));
                            detail.setLoadedSize(PrefUtil.getLong("key_game_download_loaded" + downloadEntity.getPackageName()));
                            // Sizes are bytes divided by 1024 twice, one decimal each: loaded
                            // 5242880 and total 10485760 give 5.0/10.0MB.
                            detail.setProgressText(String.format("%.1f/", (float) detail.getLoadedSize() / 1024.f / 1024.f) + String.format("%.1fMB", (float) detail.getTotalSize() / 1024.f / 1024.f));
                            int state = PrefUtil.getInt("key_game_download_state" + downloadEntity.getPackageName());
                            // A stored state of 0 is replaced by 10 for the row; other values pass
                            // through.
                            if (state == 0) {
                                detail.setState(10);
                            } else {
                                detail.setState(state);
                            }
                            downloadEntity.setDetail(detail);
                            item.setData(downloadEntity);
                            items.add(item);
                        }
                    } else if (type == 2) {
                        for (int i = 0; i < response.data.getList().size(); i++) {
                            DownloaderEntity.DownloadEntity downloadEntity = response.data.getList().get(i);
                            // Null entries were already left out above.
                            if (downloadEntity != null) {
                                // Entries still downloading get a progress row with sizes from
                                // PrefUtil and state 2; all others get a completed row.
                                if (downloadEntity.isDownloading()) {
                                    DownloadingItem item = new DownloadingItem(1);
                                    DownloaderEntity.DownloadEntity.DownloadDetailEntity detail = new DownloaderEntity.DownloadEntity.DownloadDetailEntity();
                                    detail.setTotalSize(PrefUtil.getLong("key_game_download_total" + downloadEntity.getPackageName()));
                                    detail.setLoadedSize(PrefUtil.getLong("key_game_download_loaded" + downloadEntity.getPackageName()));
                                    detail.setState(2);
                                    downloadEntity.setDetail(detail);
                                    item.setData(downloadEntity);
                                    items.add(item);
                                } else {
                                    DownloadCompletedItem item = new DownloadCompletedItem(1);
                                    item.setData(downloadEntity);
                                    items.add(item);
                                }
                            }
                        }
                    } else if (type == 3) {
                        for (int i = 0; i < response.data.getList().size(); i++) {
                            // Type 3 rows carry the entity as received, with no detail added.
                            FreeDownloadItem item = new FreeDownloadItem(2);
                            DownloaderEntity.DownloadEntity downloadEntity = response.data.getList().get(i);
                            item.setData(downloadEntity);
                            items.add(item);
                        }
                    }
                    // The view is told once, after the whole page has been appended.
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(GameApiException exception) {
                // A page that did not come is asked for again by the next load-more.
                if (DownloaderFragment.this.page == page) DownloaderFragment.this.page--;
                updateEmptyView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancel() {
                // A cancelled page is taken back the same way as a failed one, so load-more asks
                // for it again.
                if (DownloaderFragment.this.page == page) DownloaderFragment.this.page--;
                updateEmptyView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void updateEmptyView() {
        if (downloads != null) {
            // The empty image and text follow downloads, not items.
            if (downloads.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the activity when this tab is selected; the body is empty, so selection leaves the
     * list as it is.
     */
    public void refreshFragment(Fragment fragment) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteLog(DownloaderEntity.DownloadEntity entity) {
        for (int i = 0; i < downloads.size(); i++) {
            if (entity == downloads.get(i)) {
                downloads.remove(entity);
                items.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyView();
    }

    /**
     * 刷新下载ui
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUi(DownloadStateEvent downloadStateEvent) {
        // Locks on the class, so all tab fragments handle these events one at a time.
        synchronized (DownloaderFragment.class) {
            if (downloadStateEvent.state == 0) {
                // On list type 1, state 0 removes the entry whose package name equals the event's,
                // along with its row.
                if (type == 1) {
                    if (this.downloads == null) {
                        return;
                    }
                    for (int i = 0; i < this.downloads.size(); i++) {
                        // An empty or null packageName matches no entry.
                        if (!TextUtils.isEmpty(downloadStateEvent.packageName)) {
                            if (downloadStateEvent.packageName.equals(this.downloads.get(i).getPackageName())) {
                                this.downloads.remove(i);
                                this.items.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (type == 2) {
                    if (this.downloads == null) {
                        return;
                    }
                    if (downloadStateEvent.download == null) {
                        return;
                    }
                    // An entry with the same package already listed ends the handler, so one
                    // package never gets two completed rows.
                    for (int i = 0; i < this.downloads.size(); i++) {
                        String packageName = this.downloads.get(i).getPackageName();
                        if (!TextUtils.isEmpty(packageName)) {
                            if (packageName.equals(downloadStateEvent.download.getPackageName())) {
                                return;
                            }
                        }
                    }
                    // Inserted at index 0 in both lists so they stay aligned.
                    this.downloads.add(0, downloadStateEvent.download);
                    DownloadCompletedItem downloadCompletedItem = new DownloadCompletedItem(1);
                    downloadCompletedItem.setData(downloadStateEvent.download);
                    items.add(0, downloadCompletedItem);
                    adapter.notifyDataSetChanged();
                }
            } else if (downloadStateEvent.state == 1 && type == 2) {
                if (this.downloads == null) {
                    return;
                }
                for (int i = 0; i < this.downloads.size(); i++) {
                    if (!TextUtils.isEmpty(downloadStateEvent.packageName)) {
                        if (downloadStateEvent.packageName.equals(this.downloads.get(i).getPackageName())) {
                            this.downloads.get(i).setDownloading(false);
                            this.items.remove(i);
                            DownloadCompletedItem downloadCompletedItem = new DownloadCompletedItem(1);
                            downloadCompletedItem.setData(this.downloads.get(i));
                            items.add(i, downloadCompletedItem);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if (downloadStateEvent.state == 2 && type == 2) {
                // State 2 changes neither list, only redraws the rows.
                adapter.notifyDataSetChanged();
            }
            // Reached for every state except the early returns above.
            updateEmptyView();
        }
    }
}
