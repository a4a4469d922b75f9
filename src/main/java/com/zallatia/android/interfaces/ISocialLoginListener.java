/*
 * Receives the outcome of a social-network login: either its data or a cancellation.
 */
package com.zallatia.android.interfaces;

import com.zallatia.android.util.SocialNetworkData;

public interface ISocialLoginListener {
  
  void loggedIn(SocialNetworkData data);
  
  void canceled();
  
}
