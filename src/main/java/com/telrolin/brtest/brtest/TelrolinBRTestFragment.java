/*
 * Runs a Bluetooth serial loop test over the host activity's input and output streams. Start
 * checks the inputs and builds a digit payload. In send mode it starts a writer that sends the
 * payload every timer milliseconds and a reader that waits for each echo and compares it with the
 * last text sent. In receive mode one thread echoes whatever arrives. The threads share the
 * running and awaitingReply flags, read their counts back from the count views and post new counts
 * as TestEvents. Stop, a 2 second timeout or a mode change ends a run, and mismatches are appended
 * to Result.txt in a BRTest directory.
 */
package com.telrolin.brtest.brtest;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TelrolinBRTestFragment extends android.support.v4.app.Fragment implements View.OnClickListener
{
    private final String TAG = TelrolinBRTestFragment.class.getSimpleName();

    /**
     * Loop flag for every worker thread; cleared by stop, the timeout, a mode change and
     * onDestroy.
     */
    private boolean running = false;
    /**
     * Keeps the reader waiting for the rest of an echo; only the timeout, a mode change and
     * onDestroy clear it, not stop.
     */
    private boolean awaitingReply = false;
    /**
     * 1 is send mode and 2 is receive mode; the radio group sets it and it is read when start is
     * pressed.
     */
    private int mode = 1;

    /**
     * The host, kept for the workers: after the screen goes getActivity() is null.
     */
    private BROtaMainActivity activity;

    private Button startButton;
    private RadioGroup modeGroup;
    private Button stopButton;
    /**
     * The count views hold the running counts as text, which the worker threads parse back to get
     * the next count.
     */
    private TextView receiveCountView;
    private TextView sendCountView;
    private EditText sendTimesInput;
    private EditText messageInput;
    private EditText timerInput;


    /**
     * Written by the writer before each send and read by the reader to check the echo.
     */
    private String lastSentText;

    private boolean ready = true;
    /**
     * Number of sends after which the writer stops the test.
     */
    private long sendLimit = 0L;


    private Lock sendLock = new ReentrantLock();

    /**
     * Rebuilt on each start to the chosen length from repeats of testPattern.
     */
    private StringBuilder payload = new StringBuilder();
    private String testPattern = "1234567890";

    Handler timeoutHandler = new Handler();
    /**
     * Armed by the reader for 2 seconds. When it fires, both flags drop, so the reader leaves its
     * wait and then its outer loop, the writer stops, and type 4 is posted.
     */
    Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            Log.e(TAG,"time out");
            running = false;
            awaitingReply = false;
            EventBus.getDefault().post(new TestEvent(4,0L));

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_spp_test,container,false);
        modeGroup = (RadioGroup)v.findViewById(R.id.radioGroup_BRTest);
        startButton = (Button)v.findViewById(R.id.button_start_send);
        stopButton = (Button) v.findViewById(R.id.button_stop_send);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        modeGroup.setOnCheckedChangeListener(modeListener);

        // Start begins disabled and stop hidden. Only the stop handler enables start again.
        stopButton.setVisibility(View.GONE);
        stopButton.setEnabled(false);
        startButton.setEnabled(false);


        receiveCountView = (TextView)v.findViewById(R.id.textview_receive_count);
        sendCountView = (TextView)v.findViewById(R.id.textview_send_count);
        sendTimesInput = (EditText)v.findViewById(R.id.editText_send_Times);
        messageInput = (EditText)v.findViewById(R.id.edittext_messageData);
        timerInput = (EditText)v.findViewById(R.id.editText_Timer);

        // Numeric input keeps these fields to digits, which onClick parses with Integer.valueOf;
        // nine digits keep them in its range.
        messageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        timerInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        sendTimesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] nineDigits = {new InputFilter.LengthFilter(9)};
        messageInput.setFilters(nineDigits);
        timerInput.setFilters(nineDigits);
        sendTimesInput.setFilters(nineDigits);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BROtaMainActivity, which supplies the streams the workers use.
        activity = (BROtaMainActivity)getActivity();
    }

    /**
     * A running test ends with the screen.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        running = false;
        awaitingReply = false;
    }

    private RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
        {
            // Picking either mode during a run stops it the same way: the flags are cleared, stop
            // is pressed in code and type 5 is posted. The new mode applies from the next start.
            if(checkedId == R.id.radioButton_send)
            {
                mode = 1;
                if(running)
                {
                    running = false;
                    awaitingReply = false;
                    stopButton.callOnClick();
                    EventBus.getDefault().post(new TestEvent(5,0L));

                }

            }
            else if(checkedId == R.id.radioButton_receive)
            {
                mode = 2;
                if(running)
                {
                    running = false;
                    awaitingReply = false;
                    stopButton.callOnClick();
                    EventBus.getDefault().post(new TestEvent(5,0L));
                }
            }

        }
    };

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.button_start_send)
        {
            // The payload and send limit from the last run are discarded before the inputs are
            // read again.
            payload = new StringBuilder();
            sendLimit = 0L;


            final String logFileName = "/Result.txt";
            File logFile = new File(getBrTestDir(), logFileName);
            // Deleting the old log leaves only this run's lines in the file.
            if(logFile.exists())
                logFile.delete();

            // The message length must be 1 to 1000; a blank field, 0 or a larger value is replaced
            // by 300.
            if(messageInput.getText().length() > 0
                    && Integer.valueOf(messageInput.getText().toString()) != 0
                    && Integer.valueOf(messageInput.getText().toString()) <= 1000 )
            {
            }
            else
            {
                messageInput.setText("300");
            }

            // After the check above, this parses to a value from 1 to 1000.
            int msgLength = Integer.valueOf(messageInput.getText().toString());
            // The send count is capped at 100000. If it is blank or 0, sendLimit stays 0 and sending
            // goes on until stopped.
            if(sendTimesInput.getText().length() > 0 && Integer.valueOf(sendTimesInput.getText().toString()) != 0)
            {
                if(Integer.valueOf(sendTimesInput.getText().toString()) > 100000)
                {
                    sendTimesInput.setText("100000");
                    sendLimit = 100000L;
                }
                else
                {
                    sendLimit = Integer.valueOf(sendTimesInput.getText().toString());
                }

            }
            // Whole copies of testPattern plus a prefix of it for the remainder make the payload
            // exactly msgLength digits; for example, 23 gives two copies and "123".
            for(int i = 0; i < (msgLength/10); i++)
            {
                payload.append(testPattern);
            }

            switch (msgLength%10)
            {
                case 0:
                    break;
                case 1:
                    payload.append("1");
                    break;
                case 2:
                    payload.append("12");
                    break;
                case 3:
                    payload.append("123");
                    break;
                case 4:
                    payload.append("1234");
                    break;
                case 5:
                    payload.append("12345");
                    break;
                case 6:
                    payload.append("123456");
                    break;
                case 7:
                    payload.append("1234567");
                    break;
                case 8:
                    payload.append("12345678");
                    break;
                case 9:
                    payload.append("123456789");
                    break;
            }

            // The inputs are locked while a test runs, so the values checked above stay as they
            // are; stop unlocks them.
            messageInput.setInputType(InputType.TYPE_NULL);
            timerInput.setInputType(InputType.TYPE_NULL);
            sendTimesInput.setInputType(InputType.TYPE_NULL);

            receiveCountView.setText("0");
            sendCountView.setText("0");

            // The send interval is at least 30 ms; a blank or smaller value becomes 30. The writer
            // rereads this field before each sleep.
            if(timerInput.getText().toString().length() == 0)
            {
                timerInput.setText("30");
            }
            else
            {
                if(Integer.valueOf(timerInput.getText().toString()).intValue() < 30)
                    timerInput.setText("30");
            }

            // Both flags are set before any thread starts, so each loop passes its first check.
            running = true;
            awaitingReply = true;

            // Mode 1 runs a writer and a reader together; the reader checks each echo against
            // lastSentText, which the writer sets.
            if(mode == 1)
            {
                //send
                ready = true;


                final Thread writeThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The payload is turned into a String once, so the text sent stays fixed
                        // for the whole run.
                        String currentMessage = payload.toString();
                        while(running)
                        {
                            if(ready)
                            {
                                byte[] send;
                                try
                                {
                                    // getBytes uses the platform charset; for the digit payload
                                    // this gives one byte per digit.
                                    send = currentMessage.getBytes();
                                    // kept before the write, so an echo that comes straight back
                                    // is compared with what was sent
                                    lastSentText = new String(send, "UTF-8");
                                    activity.getOutputStream().write(send);

                                    // The count is the sent-count view's text plus one, so it
                                    // rises only as posted counts are written back to that view.
                                    long val = Integer.valueOf(sendCountView.getText().toString()).intValue();
                                    val += 1;

                                    EventBus.getDefault().post(new TestEvent(1,val,lastSentText));
                                    // a send count ends the test once that many are sent
                                    if(sendLimit > 0 && val >= sendLimit)
                                        stopButton.callOnClick();

                                    sendLock.lock();

                                    sendLock.unlock();


                                } catch (IOException e)
                                {
                                    Log.e(TAG, "Exception during write.", e);
                                }
                            }
                            else
                            {
                                Log.e(TAG,"not ready to Send");
                            }
                            // The interval is reread on each pass, and Thread.sleep takes it as
                            // milliseconds.
                            final int timer = Integer.valueOf(timerInput.getText().toString()).intValue();
                            try
                            {
                                Thread.sleep(timer);
                            }
                            catch(InterruptedException ie)
                            {
                                Log.e(TAG,ie.toString());
                            }

                        }
                    }
                });

                final Thread readThread = new Thread(new Runnable()
                {
                    // parse the incoming messages and update the activity main UI
                    @Override
                    public void run()
                    {
                        String currentMessage = payload.toString();

                        while(running)
                        {
                            String result;
                            StringBuilder sb = new StringBuilder();
                            // Each round arms the 2 second timeout, so if no bytes arrive in time
                            // the whole run ends.
                            timeoutHandler.postDelayed(timeoutTask,2000);
                            while (awaitingReply)
                            {
                                int bytes = 0;


                                byte[] buffer = new byte[currentMessage.length()];
                                try
                                {
                                    int available = activity.getInputStream().available();
                                    bytes = activity.getInputStream().read(buffer, 0,Math.min(available,currentMessage.length()));
                                    if(available>0)
                                    {
                                        String readmessage = new String(buffer,"UTF-8");
                                        // Only the bytes read are kept from the decoded buffer;
                                        // the digits are one byte per character. With a 300-digit
                                        // payload, echoes of 200 and then 100 bytes reach 300 and
                                        // end the wait.
                                        sb.append(readmessage, 0, bytes);


                                        Log.e(TAG, readmessage);
                                        //compare the length of the received message



                                        timeoutHandler.removeCallbacks(timeoutTask);
                                        // Any data cancels the pending timeout. A full echo ends
                                        // the wait; otherwise a fresh 2 second timeout is armed
                                        // while the reader is still waiting.
                                        if(sb.length()>=currentMessage.length())
                                        {
                                            break;
                                        }
                                        if(awaitingReply)
                                        {
                                            timeoutHandler.postDelayed(timeoutTask,2000);
                                        }
                                    }
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            result = sb.toString();
                            // A matching echo posts the next received count, taken from its view
                            // in the same way as the sent count.
                            if(result.equals(lastSentText))
                            {
                                long val = Integer.valueOf(receiveCountView.getText().toString()).intValue();
                                val += 1;
                                EventBus.getDefault().post(new TestEvent(2, val,sb.toString()));
                            }
                            else if (Integer.valueOf(sendCountView.getText().toString()).intValue() != Integer.valueOf(receiveCountView.getText().toString()).intValue())
                            {
                                //stop the send and receive
                                EventBus.getDefault().post(new TestEvent(8,0L));

                                // On a mismatch while the two counts differ, type 8 is posted, the
                                // sent and received texts go to the log with a| and b| prefixes,
                                // and the run stops.
                                Log.e(TAG, "result " + sb.toString());

                                appendLog("a|" + lastSentText);
                                appendLog("b|" + sb.toString());

                                stopButton.callOnClick();
                            }
                        }
                        // Once the run ends, leftover bytes are drained. Each chunk is logged,
                        // counted as received and followed by a 2 second pause; the first check
                        // that finds nothing posts type 5 and ends the thread.
                        while(true)
                        {
                            try
                            {
                                byte[] buffer = new byte[currentMessage.length()];
                                int bytes = 0;
                                int available = activity.getInputStream().available();
                                if(available>0)
                                {
                                    bytes = activity.getInputStream().read(buffer, 0,Math.min(available,currentMessage.length()));
                                    String left = new String(buffer,"UTF-8");
                                    appendLog(left.substring(0,bytes));
                                    long val = Integer.valueOf(receiveCountView.getText().toString()).intValue();
                                    val += 1;
                                    EventBus.getDefault().post(new TestEvent(2, val,left.substring(0,bytes)));
                                    Log.e(TAG,"read left " + available);
                                    Thread.sleep(2000);
                                }
                                else
                                {
                                    Log.e(TAG,"no left");
                                    EventBus.getDefault().post(new TestEvent(5, 0L));
                                    break;
                                }
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });




                writeThread.start();
                readThread.start();
            }
            else if(mode == 2)
            {
                //recieve
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        while (running)
                        {
                            // Receive mode echoes each chunk of up to 300 bytes; skipSend stays
                            // true when nothing was read, so nothing is written back.
                            boolean skipSend = true;
                            byte[] buffer = new byte[300];
                            int bytes = 0;
                            int available = 0;
                            try
                            {
                                available = activity.getInputStream().available();
                                if (available>0)
                                {
                                    bytes = activity.getInputStream().read(buffer, 0, Math.min(300,available));

                                    skipSend = false;
                                    long val = Integer.valueOf(receiveCountView.getText().toString()).intValue();
                                    val += 1;
                                    EventBus.getDefault().post(new TestEvent(2, val));

                                }


                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                Thread.sleep(1);
                            }
                            catch(InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            if(!skipSend)
                            {
                                try
                                {
                                    // The same count, min(300, available), that was asked of the
                                    // read is written back from the buffer.
                                    activity.getOutputStream().write(buffer,0,Math.min(300,available));
                                    long val = Integer.valueOf(sendCountView.getText().toString()).intValue();
                                    val += 1;
                                    EventBus.getDefault().post(new TestEvent(1,val));

                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                if(activity.getOutputStream()!=null)
                                {
                                    try
                                    {
                                        activity.getOutputStream().flush();

                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }


                        }
                    }
                }).start();
            }

            // The buttons swap only after the worker threads have been started.
            startButton.setEnabled(false);
            stopButton.setEnabled(true);
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        }
        else if(id == R.id.button_stop_send)
        {
            Log.e(TAG,"vers 1");
            // Clearing running ends each worker's loop after its current pass.
            running = false;
            if(activity.getOutputStream()!=null)
            {
                try
                {
                    // Flushing pushes out any bytes the writer left buffered.
                    activity.getOutputStream().flush();

                } catch (IOException e)
                {
                    Log.e(TAG, "Couldn't flush output stream.", e);
                }
            }

            // Stop can be called from the writer and reader threads, so the view changes are
            // posted to the UI thread; they also unlock the inputs.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    messageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    timerInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    sendTimesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });
        }
    }

    /**
     * Writes a posted count (type 1 sent, type 2 received) into the view it is read back from.
     */
    public void showCount(int type, long count)
    {
        (type == 1 ? sendCountView : receiveCountView).setText(String.valueOf(count));
    }

    /**
     * Appends one time-stamped line to Result.txt in the BRTest directory.
     */
    public void appendLog(String text)
    {
        // Each line is a month-day time stamp with milliseconds, then "| " and the text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        StringBuffer logText = new StringBuffer(dateFormat.format(new Date())).append("| ").append(text);
        writeToFile(logText.toString());
    }
    private void writeToFile(String data)
    {
        final String logFileName = "/Result.txt";
        try
        {
            // The file is opened in append mode and closed for every line; a failure is only
            // logged.
            FileWriter fw = new FileWriter(getBrTestDir()+logFileName,true);
            BufferedWriter out = new BufferedWriter(fw);
            out.write(data);
            out.newLine();
            out.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }
    private String getBrTestDir()
    {
        final String dirName = "/BRTest";
        File dir = new File(getStorageRoot() + dirName);
        // mkdir creates only the final directory. The returned path has no trailing slash, so
        // callers add one before the file name.
        if (!dir.exists())
        {
            dir.mkdir();
        }
        return getStorageRoot() + dirName;
    }
    public String getStorageRoot()
    {
        String state = Environment.getExternalStorageState();
        // Uses external storage when it is mounted and the download cache directory otherwise.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return Environment.getExternalStorageDirectory().getPath();
        }
        else
        {
            return Environment.getDownloadCacheDirectory().getPath();
        }
    }


}
