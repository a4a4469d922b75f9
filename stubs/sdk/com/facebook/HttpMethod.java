// Stand-in for the Facebook SDK (not the real SDK): the Graph request methods the app uses.
package com.facebook;

public enum HttpMethod {
    GET
}
