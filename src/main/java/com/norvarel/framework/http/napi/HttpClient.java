/*
 * Runs GET or POST calls on a cached thread pool and hands the outcome to a StringResponseHandler
 * on the main thread. request() copies the parameters and may add an MD5 "sign" pair computed over
 * them. The background task then builds the url or form body, reads the status and body, and posts
 * success, failure or cancel. The returned HttpRequest is shared with that task, and its cancel
 * flag is read only when the result is delivered.
 */
package com.norvarel.framework.http.napi;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norvarel.framework.core.utils.NameValueUtils.NameValuePair;
import com.norvarel.framework.http.napi.handler.StringResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client: calls run on a background pool over HttpURLConnection, and results are
 * delivered on the main thread. GET sends the parameters in the query, POST as a form body.
 */
public class HttpClient {

  /**
   * A single client is shared app-wide, so every call uses the same pool and main handler.
   */
  private static final HttpClient INSTANCE = new HttpClient();

  /**
   * The pool adds threads on demand, so calls are never queued behind one another.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static HttpClient getInstance() {
    return INSTANCE;
  }

  public HttpRequest request(final Method method, final String url, final Map<String, String> headers,
                             List<NameValuePair> params, final Configure configure,
                             final StringResponseHandler handler) {
    final HttpRequest request = new HttpRequest(method, url);
    final List<NameValuePair> all = new ArrayList<>();
    if (params != null) {
      all.addAll(params);
    }
    if (configure != null && configure.needSign()) {
      // The sign covers only the pairs added before it, so the "sign" pair itself is not part of
      // the digest.
      all.add(new NameValuePair("sign", sign(all)));
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        int code = 0;
        String body = null;
        Throwable error = null;
        try {
          String query = encode(all);
          // For a GET, the query joins an existing one with "&". For example, "h/a?x=1" with b=2
          // becomes "h/a?x=1&b=2".
          String target = method == Method.Get && !query.isEmpty()
              ? url + (url.contains("?") ? "&" : "?") + query : url;
          HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
          // Without a Configure, both the connect and read timeouts are 15000 ms.
          int timeout = configure != null ? configure.timeoutMillis() : 15000;
          connection.setConnectTimeout(timeout);
          connection.setReadTimeout(timeout);
          if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
              connection.setRequestProperty(header.getKey(), header.getValue());
            }
          }
          if (method == Method.Post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A POST sends the same encoded pairs as a UTF-8 form body, and the url stays
            // unchanged.
            try (OutputStream out = connection.getOutputStream()) {
              out.write(query.getBytes(StandardCharsets.UTF_8));
            }
          }
          code = connection.getResponseCode();
          // Status codes of 400 and above are read from the error stream, which can be null. That
          // case yields an empty body.
          InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
          body = in == null ? "" : readAll(in);
          // An HTTP error is reported as a failure even though a body was read, and that body is
          // not passed on.
          if (code >= 400) {
            error = new IOException("HTTP " + code);
          }
        } catch (IOException e) {
          error = e;
        }
        final int httpCode = code;
        final String response = body;
        // These copies give the main-thread runnable final values. After an IOException, the code
        // stays 0 and the body stays null.
        final Throwable failure = error;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (handler == null) {
              return;
            }
            // Cancelling does not stop the network work; it only replaces the result with onCancel
            // at delivery.
            if (request.isCanceled()) {
              handler.onCancel(request);
            } else if (failure != null) {
              // Failures report the url as given, without the query added for a GET.
              handler.onFailed(request, url, failure);
            } else {
              handler.onSuccess(request, httpCode, response);
            }
          }
        });
      }
    });
    return request;
  }

  static String readAll(InputStream in) throws IOException {
    // The try-with-resources closes the stream passed in, once it has been read to the end.
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = input.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  private static String encode(List<NameValuePair> params) {
    Uri.Builder builder = new Uri.Builder();
    for (NameValuePair pair : params) {
      // Pairs with a null value are left out of the query or body.
      if (pair.value != null) {
        builder.appendQueryParameter(pair.name, pair.value);
      }
    }
    String query = builder.build().getEncodedQuery();
    // With no pairs, getEncodedQuery() returns null, so this gives "" and no "?" is added.
    return query == null ? "" : query;
  }

  private static String sign(List<NameValuePair> params) {
    StringBuilder text = new StringBuilder();
    for (NameValuePair pair : params) {
      // Each pair adds "name=value&" in list order, so a=1, b=2 gives "a=1&b=2&". That text is
      // digested as UTF-8.
      text.append(pair.name).append('=').append(pair.value).append('&');
    }
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
        // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 becomes 32
        // characters.
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      return "";
    }
  }
}
