package com.norvarel.bridge.function.ad;

import android.view.ViewGroup;

/**
 * A page container that CPC video ads report back to.
 */
public interface ICpcNativeAdInteractionActivity {

  void onVideoComplete();

  void onExitWhenVideoNotComplete();

  void onAdLoadResult(int type, int loadStatus);

  ViewGroup getRootView();
}
