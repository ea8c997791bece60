/*
 * Stand-in for the outside HTTP library's name/value pair (com.pudding.net28.http, not served by any
 * registry under this package).
 */
package com.pudding.net28.http;

public interface NameValuePair {

    String getName();

    String getValue();
}
