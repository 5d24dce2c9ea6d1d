package com.norvarel.qu.open.single.utils;

import android.net.Uri;
import android.os.Bundle;

/**
 * A url's query parameters.
 */
public class QueryUtil {

  private final Bundle bundle = new Bundle();

  public static QueryUtil parse(String url) {
    QueryUtil query = new QueryUtil();
    Uri uri = Uri.parse(url == null ? "" : url);
    if (uri.isHierarchical()) {
      for (String name : uri.getQueryParameterNames()) {
        query.bundle.putString(name, uri.getQueryParameter(name));
      }
    }
    return query;
  }

  public Bundle getBundle() {
    return bundle;
  }
}
