/*
 * Receives one text message per call, with no further detail.
 */
package com.demo.sisyphus.hellorobot.callback;

/**
 * 字符串回调
 */

public interface StringCallback {
    void onMessage(String message);
}
