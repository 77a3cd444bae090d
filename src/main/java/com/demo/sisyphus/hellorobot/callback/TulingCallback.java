/*
 * Listener for semantic replies: a parsed TulingEven through onResult, plain text through onText,
 * and start, finish and cancel signals.
 */
package com.demo.sisyphus.hellorobot.callback;

import com.demo.sisyphus.hellorobot.model.TulingEven;

/**
 * 图灵语义回调
 */

public interface TulingCallback {
    /**
     * 图灵语义返回结果
     * @param tulingEven 图灵 语义数据
     */
    void onResult(TulingEven tulingEven);

    /**
     * 直接返回文字信息
     * @param result 文字信息
     */
    void onText(String result);

    void onFinish();

    void onCancel();

    void onStart();
}
