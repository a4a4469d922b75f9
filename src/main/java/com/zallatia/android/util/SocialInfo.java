/*
 * Wraps a mutable map from social network to access record; getData returns that same map, so
 * callers edit it in place.
 */
package com.zallatia.android.util;

import java.util.HashMap;
import java.util.Map;

public class SocialInfo {

    private Map<SocialNetwork, SocialNetwotkAccess> data = new HashMap<>();

    public Map<SocialNetwork, SocialNetwotkAccess> getData() {
        return data;
    }

}
