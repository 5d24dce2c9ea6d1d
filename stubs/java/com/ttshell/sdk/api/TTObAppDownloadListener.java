package com.ttshell.sdk.api;

/**
 * Stand-in for the ad SDK's download listener of app-download ads.
 */
public interface TTObAppDownloadListener {

  void onIdle();

  void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

  void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

  void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

  void onDownloadFinished(long totalBytes, String fileName, String appName);

  void onInstalled(String fileName, String appName);
}
