/*
 * Runs Runnables on the main thread: postToUi wraps each one in a Message tagged RUNNABLE and
 * sends it to one shared Handler bound to the main looper, and that Handler's handleMessage
 * unwraps the Runnable and runs it.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 回到主线程
 */
public class MainThreadPoster {
    private final static int RUNNABLE = 1000;
    /**
     * This handler is built during static initialisation, on the main looper whichever thread
     * first loads this class.
     */
    private final static Handler handler = new RunnableHandler();

    public static void postToUi(Runnable runnable) {
        Message message = new Message();
        message.what = RUNNABLE;
        message.obj = runnable;
        // 0x10 is a delay of 16 ms, so the runnable never runs inline, even when it is posted from
        // the main thread.
        handler.sendMessageDelayed(message, 0x10);
    }

    private static class RunnableHandler extends Handler {
        RunnableHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RUNNABLE:
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
