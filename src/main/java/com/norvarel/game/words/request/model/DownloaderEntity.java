/*
 * Gson target for a page of the download list. Server fields are mapped from snake_case names into
 * private fields read through getters. Each entry can also carry a detail object with local sizes,
 * progress text and state, which the app sets itself.
 */
package com.norvarel.game.words.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the download manager's list.
 */
public class DownloaderEntity {

    /**
     * Null if the server's answer has no list.
     */
    private List<DownloadEntity> list;

    public List<DownloadEntity> getList() {
        return list;
    }

    /**
     * One app in the list, with its package, name, icon, description and download url.
     */
    public static class DownloadEntity {
        private String id;
        @SerializedName("package_name")
        private String packageName;
        @SerializedName("app_name")
        private String appName;
        private String icon;
        private String desc;
        @SerializedName("download_url")
        private String downloadUrl;
        /**
         * Can be changed locally through setDownloading after parsing.
         */
        @SerializedName("is_downloading")
        private boolean downloading;
        /**
         * Filled in by the app: sizes and state of the local download.
         */
        private transient DownloadDetailEntity detail;

        public String getId() {
            return id;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }

        /**
         * Null until setDetail is called, because Gson skips transient fields.
         */
        public DownloadDetailEntity getDetail() {
            return detail;
        }

        public void setDetail(DownloadDetailEntity detail) {
            this.detail = detail;
        }

        /**
         * Plain mutable holder for the local download. Sizes default to 0 and the text to null
         * until set.
         */
        public static class DownloadDetailEntity {
            private long totalSize;
            private long loadedSize;
            private String progressText;
            private int state;

            public long getTotalSize() {
                return totalSize;
            }

            public void setTotalSize(long totalSize) {
                this.totalSize = totalSize;
            }

            public long getLoadedSize() {
                return loadedSize;
            }

            public void setLoadedSize(long loadedSize) {
                this.loadedSize = loadedSize;
            }

            public String getProgressText() {
                return progressText;
            }

            public void setProgressText(String progressText) {
                this.progressText = progressText;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
