/*
 * Sends push events, vendor tokens and message states to the backend through GameRequest posts.
 * Event reports ignore their result, and a failed token report is only logged. reportStatusLocal
 * appends message states to a JSON array in preferences, and forget removes them once a
 * reportStatusRemote post succeeds. Both methods change that array under the class lock, so one
 * read-modify-write cannot drop the other's entries.
 */
package com.brinotia.innotechpush.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinotia.innotechpush.utils.Logger;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The module's reports to the backend: event codes (601 Huawei token, 605 vivo regId), message
 * states ({msg_ids, type} items: 7003/7004 click trampoline, 9004 vivo click) and vendor tokens.
 * Message states are recorded locally until the backend has them.
 */
public class PushReporter {

  /**
   * PushStorage uses the same file name, so queued states and the saved token share one file under
   * different keys.
   */
  private static final String PREFS = "brinotia_push";
  private static final String KEY_STATES = "message_states";

  public static void report(Context context, int code, String message) {
    GameRequest.post(context, "/push/report", NameValueUtils.init().append("code", code).append("msg", message),
        Object.class, null);
  }

  public static void reportToken(final Context context, String company, String token) {
    GameRequest.post(context, "/push/token", NameValueUtils.init().append("company", company)
        .append("push_token", token), Object.class, new ApiCallback<ApiResponse<Object>>() {
          @Override
          public void onSuccess(ApiResponse<Object> response) {
          }

          @Override
          public void onFailure(GameApiException e) {
            Logger.log(context, "token not handed to the server: " + e.code + " " + e.message);
          }
        });
  }

  /**
   * Records message states on this device until reportStatusRemote has them on the server.
   */
  public static synchronized void reportStatusLocal(Context context, JSONArray states) {
    JSONArray recorded = recorded(context);
    for (int i = 0; i < states.length(); i++) {
      // States are appended unchanged with no duplicate check, so recording the same state twice
      // stores it twice.
      recorded.put(states.opt(i));
    }
    prefs(context).edit().putString(KEY_STATES, recorded.toString()).apply();
  }

  public static void reportStatusRemote(final Context context, final JSONArray states) {
    GameRequest.post(context, "/push/status", NameValueUtils.init().append("states", states.toString()),
        Object.class, new ApiCallback<ApiResponse<Object>>() {
          @Override
          public void onSuccess(ApiResponse<Object> response) {
            // Only the states of this post are removed, so states recorded while it was in flight
            // stay queued.
            forget(context, states);
          }

          @Override
          public void onFailure(GameApiException e) {
            Logger.log(context, "message states kept for later: " + e.code + " " + e.message);
          }
        });
  }

  private static synchronized void forget(Context context, JSONArray uploaded) {
    JSONArray recorded = recorded(context);
    JSONArray left = new JSONArray();
    for (int i = 0; i < recorded.length(); i++) {
      boolean sent = false;
      for (int j = 0; j < uploaded.length() && !sent; j++) {
        // Entries are compared by their JSON text, so objects match only when their keys are
        // written in the same order. For example, recorded [A, B, A] minus uploaded [A] leaves
        // [B], so every copy of A goes.
        sent = String.valueOf(recorded.opt(i)).equals(String.valueOf(uploaded.opt(j)));
      }
      if (!sent) {
        left.put(recorded.opt(i));
      }
    }
    prefs(context).edit().putString(KEY_STATES, left.toString()).apply();
  }

  private static JSONArray recorded(Context context) {
    try {
      // A missing key reads as an empty array, and text that does not parse is treated as empty
      // instead of failing the call.
      return new JSONArray(prefs(context).getString(KEY_STATES, "[]"));
    } catch (JSONException e) {
      return new JSONArray();
    }
  }

  private static SharedPreferences prefs(Context context) {
    return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
