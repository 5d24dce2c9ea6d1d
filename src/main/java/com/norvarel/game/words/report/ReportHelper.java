package com.norvarel.game.words.report;

import android.content.Context;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.router.Router;
import com.norvarel.game.words.request.GameRequest;

/**
 * Reports the launch to the server and opens the home page.
 */
public class ReportHelper {

  public static void report(Context context) {
    GameRequest.post(context, "/report/launch", NameValueUtils.init().append("page", "/Game/MainActivity"),
        Object.class, null);
    Router.build("/Game/MainActivity").go(context);
  }
}
