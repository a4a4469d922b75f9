/*
 * Contract between a BaseAsyncTask and its screen: layout id, result callback, attached state,
 * analytics screen name and menu item id.
 */
package com.zallatia.android.interfaces;

import com.zallatia.mobile.json.response.BaseResponse;

/**
 * Base fragment interface
 */
public interface IViewFragment<X, Y, Z extends BaseResponse> {

  int getViewId();

  void onPostExecute(Z response);

  boolean isAdded();

  String getScreenName();

  int getMenuItemId();

}
