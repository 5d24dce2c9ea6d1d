/*
 * Connects a WebView to native code in both directions. Native-to-page calls get a number and are
 * sent as JSON to window._handleMessageFromNative; their OnReturnValue waits under that number
 * until the page answers through returnValue. Page-to-native calls arrive at Bridge.call, which
 * splits off the namespace, finds the registered API object and invokes the method by reflection.
 * Asynchronous page calls get a Completion that answers by running the page's named callback.
 * Script always runs on the main looper, because bridge calls can arrive off the main thread.
 */
package com.norvarel.qu.open.web.qruntime.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a two-way bridge between native code and the page (the DSBridge protocol):
 * native calls the page's registered JS handlers with {@link #callHandler}, and the page calls
 * the API objects given to {@link #addJavascriptInterface} through the "_dsbridge" object, as
 * {@code _dsbridge.call("Namespace.method", "{\"data\":...,\"_dscbstub\":\"cb\"}")}.
 * A method taking (Object, CompletionHandler) answers later through the page's callback; one
 * taking (Object) answers with its return value.
 */
public class QWebView extends WebView {

  private static final String BRIDGE_NAME = "_dsbridge";

  /**
   * Keyed by namespace, the part of a page call's name before its last dot; registering a second
   * object under the same name replaces the first.
   */
  private final Map<String, Object> apiObjects = new HashMap<>();
  /**
   * Pending answers to callHandler, keyed by call id; an entry leaves only when the page sends a
   * value whose complete flag is true or absent.
   */
  private final Map<Integer, OnReturnValue> returnHandlers = new HashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Incremented before use, so the first call's id is 1.
   */
  private int callId = 0;

  public QWebView(Context context) {
    this(context, null);
  }

  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  public QWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setDomStorageEnabled(true);
    // Added before any page loads, so every page can reach _dsbridge; super is called because this
    // class's override would only forward a non-handler object to it anyway.
    super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
  }

  /**
   * API objects (AbstractApiHandler) join the bridge under their name; other objects are plain
   * WebView JS interfaces.
   */
  @SuppressLint("JavascriptInterface")
  @Override
  public void addJavascriptInterface(Object object, String name) {
    // Handler objects are never exposed to the page directly: they are reached only through
    // Bridge.call by namespace, and each gets a HybridContext pointing back at this view.
    if (object instanceof AbstractApiHandler) {
      HybridContext context = new HybridContext();
      context.mWebView = this;
      ((AbstractApiHandler) object).setHybridContext(context);
      apiObjects.put(name, object);
    } else {
      super.addJavascriptInterface(object, name);
    }
  }

  public void callHandler(String method, Object[] args) {
    callHandler(method, args, null);
  }

  public void callHandler(String method, OnReturnValue handler) {
    callHandler(method, null, handler);
  }

  /**
   * Calls the page's JS handler {@code method} with {@code args}; {@code handler} gets what it
   * returns.
   */
  public void callHandler(String method, Object[] args, OnReturnValue handler) {
    final JSONObject call = new JSONObject();
    try {
      int id = ++callId;
      call.put("method", method);
      call.put("callbackId", id);
      // The args are turned into a JSON array and then stored as a string, so the page receives
      // data as JSON text inside the message, not as a nested array.
      call.put("data", new JSONArray(JSONUtils.toJSON(args == null ? new Object[0] : args)).toString());
      if (handler != null) {
        // Only calls with a handler are remembered; calls without one are sent without waiting for
        // an answer.
        returnHandlers.put(id, handler);
      }
    } catch (JSONException e) {
      // On a JSON failure nothing is sent, the handler is not stored, and it is never called.
      return;
    }
    // The && guard makes the script do nothing on a page that has not defined the receiver.
    runJavascript("window._handleMessageFromNative&&window._handleMessageFromNative(" + call + ")");
  }

  /**
   * evaluateJavascript must run on the main thread; from any other thread the script is posted and
   * runs later, in the main handler's queue order.
   */
  private void runJavascript(final String script) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      evaluateJavascript(script, null);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          evaluateJavascript(script, null);
        }
      });
    }
  }

  /**
   * What the page calls.
   */
  private class Bridge {

    @JavascriptInterface
    public String call(String name, String argStr) {
      String namespace = "";
      String methodName = name;
      // With "a.b.c" the namespace is "a.b" and the method is "c"; a name without a dot uses
      // namespace "" and the whole name as the method.
      int dot = name.lastIndexOf('.');
      if (dot >= 0) {
        namespace = name.substring(0, dot);
        methodName = name.substring(dot + 1);
      }
      Object arg = null;
      String callback = null;
      // If argStr is not valid JSON, arg and callback both stay null, so the call goes on as a
      // synchronous one with a null argument.
      try {
        JSONObject args = new JSONObject(argStr);
        arg = args.opt("data");
        callback = args.optString("_dscbstub", null);
      } catch (JSONException ignored) {
      }
      Object object = apiObjects.get(namespace);
      if (object == null) {
        // Replies are JSON with code 0 on success and -1 on failure; an unknown namespace gives -1
        // and the message "no " followed by the namespace.
        return answer(-1, "no " + namespace, null);
      }
      try {
        if (callback != null) {
          // The presence of _dscbstub selects the two-argument signature; getMethod finds only
          // public methods, and a missing method lands in the catch as a -1 answer.
          Method method = object.getClass().getMethod(methodName, Object.class, CompletionHandler.class);
          method.invoke(object, arg, new Completion(callback));
          // The immediate reply carries no data; the real answer comes later through the
          // Completion.
          return answer(0, "", null);
        }
        Method method = object.getClass().getMethod(methodName, Object.class);
        // A null return value leaves data out of the reply.
        return answer(0, "", method.invoke(object, arg));
      } catch (Exception e) {
        return answer(-1, "call " + name + " failed: " + e, null);
      }
    }

    @JavascriptInterface
    public void returnValue(String value) {
      try {
        JSONObject result = new JSONObject(value);
        // The value needs an int id; bad JSON or a missing id is dropped without calling any
        // handler.
        int id = result.getInt("id");
        OnReturnValue handler = returnHandlers.get(id);
        if (handler != null) {
          handler.onValue(result.opt("data"));
          // complete defaults to true, so an answer without the flag ends the call; false keeps
          // the handler registered for further values such as progress.
          if (result.optBoolean("complete", true)) {
            returnHandlers.remove(id);
          }
        }
      } catch (JSONException ignored) {
      }
    }

    private String answer(int code, String msg, Object data) {
      Map<String, Object> ret = new HashMap<>();
      ret.put("code", code);
      ret.put("msg", msg);
      if (data != null) {
        ret.put("data", data);
      }
      return JSONUtils.toJSON(ret);
    }
  }

  /**
   * Answers an asynchronous page call through its callback.
   */
  private class Completion implements CompletionHandler {

    private final String callback;

    Completion(String callback) {
      this.callback = callback;
    }

    @Override
    public void complete(Object data) {
      complete(data, true);
    }

    @Override
    public void complete() {
      complete(null, true);
    }

    @Override
    public void setProgressData(Object data) {
      complete(data, false);
    }

    @Override
    public void complete(Object data, boolean complete) {
      Map<String, Object> ret = new HashMap<>();
      ret.put("code", 0);
      ret.put("data", data);
      // The answer JSON is quoted into a JS string literal and passed to the page function named
      // by the callback. A final answer also deletes that global, while progress answers leave it
      // in place for later calls. The try/catch keeps a missing callback from raising an error in
      // the page.
      String script = "try{" + callback + "(" + JSONObject.quote(JSONUtils.toJSON(ret)) + ")"
          + (complete ? ";delete window." + callback : "") + "}catch(e){}";
      runJavascript(script);
    }
  }
}
