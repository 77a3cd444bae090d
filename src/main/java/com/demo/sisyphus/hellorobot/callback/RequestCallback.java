/*
 * Request listener whose onResponse also carries the RequestType, so one listener can serve
 * several request kinds.
 */
package com.demo.sisyphus.hellorobot.callback;

import com.demo.sisyphus.hellorobot.net.TulingClient;

public interface RequestCallback<D, E> {

    void onError(E error);

    void onResponse(D resp, TulingClient.RequestType requestType);

    void onStart();
}
