/*
 * Single-method contract for handing a StringCallback to a source of text messages.
 */
package com.demo.sisyphus.hellorobot.callback;

public interface CallbackRegistrar {
    void register(StringCallback callback);
}
