/* Part of the channel SDK's stand-in (see com.kyzh.sdk.init.DdxLib): a result listener. */
package com.kyzh.sdk.listener;

public interface PayListener {

    void success(String order);

    void error(String msg);
}
