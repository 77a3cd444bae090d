package com.quavidex.btsmartaudio.util;

import android.os.AsyncTask;

public class DelayTask extends AsyncTask<String, Void, Void> {

    /*
     * Callback interface
     */
    public interface Callback {
        public void onDelayElapsed();

        public void onFinished();
    }

    private Callback callback;

    private int delayMillis = 0;// 毫秒

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    protected Void doInBackground(String... params) {
        return delayAndStart(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onTaskFinished(result);
    }

    /**
     * Call the callback method onFinished of the callback Object
     */
    protected void onTaskFinished(Void result) {
        super.onPostExecute(result);


        if (callback != null) callback.onFinished();
    }

    /**
     * Delays the execution for the delay interval and then triggers the onDelayElapsed
     * method of the callback object.
     */
    protected Void delayAndStart(String... params) {

        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (callback != null) callback.onDelayElapsed();
        return null;
    }
}
