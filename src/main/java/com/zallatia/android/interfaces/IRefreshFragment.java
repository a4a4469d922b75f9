/*
 * Callback that asks the implementer to reload its content.
 */
package com.zallatia.android.interfaces;

public interface IRefreshFragment {

  void refresh();
  
}
