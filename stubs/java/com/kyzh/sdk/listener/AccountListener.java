/* Part of the channel SDK's stand-in (see com.kyzh.sdk.init.DdxLib): a result listener. */
package com.kyzh.sdk.listener;

public interface AccountListener {

    void success(String token, String name);

    void error(String msg);
}
