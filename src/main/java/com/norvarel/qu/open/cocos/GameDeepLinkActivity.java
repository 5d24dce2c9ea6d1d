/*
 * A screen-less trampoline for deep links. It parses the URI's query and opens a Cocos game, a
 * runtime game or a web page, then closes itself.
 */
package com.norvarel.qu.open.cocos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvarel.qu.open.cocos.process.CocosStackManager;
import com.norvarel.qu.open.single.QRuntime;
import com.norvarel.qu.open.single.utils.QueryUtil;

public class GameDeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            QueryUtil.Entity entity = QueryUtil.parse(data.toString());

            // A "game" action with cocos=1 goes to the Cocos stack. Any other game, and the "web"
            // action, open only when the url passes isWebUrl.
            if ("game".equals(entity.getParam("action"))) {
                if ("1".equals(entity.getParam("cocos"))) {
                    CocosStackManager.getInstance().openCocosGame(this, entity.getBundle());
                    // Returning here skips the second finish below.
                    finish();
                    return;
                } else if (isWebUrl(entity.getParam("url"))) {
                    QRuntime.getInstance().openGame(entity.getParam("app_id"), entity.getParam("source"), entity.getBundle());
                }
            } else if ("web".equals(entity.getParam("action")) && isWebUrl(entity.getParam("url"))) {
                QRuntime.getInstance().openUrl( entity.getParam("url"), entity.getBundle());
            }
        }

        // Reached for every link without a Cocos game, including unknown actions and a missing
        // URI, so the activity never stays open.
        finish();
    }

    /**
     * The web container loads only http(s) pages, as the app's web pages do (they hand other
     * schemes to other apps); a link without a url opens it empty.
     */
    private static boolean isWebUrl(String url) {
        return url == null || url.startsWith("http://") || url.startsWith("https://");
    }
}
