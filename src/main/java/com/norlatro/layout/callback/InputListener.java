/*
 * Receives the entered text when the send action fires.
 */
package com.norlatro.layout.callback;

/**
 * 悬浮窗输入框的发送回调，收到去掉首尾空格的输入内容
 */
public interface InputListener {
    void send(String text);
}
