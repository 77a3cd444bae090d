/*
 * Records stereo 16-bit PCM from the microphone at 44.1 kHz into a raw file, then wraps it as a
 * WAV file. startRecording builds the AudioRecord if needed, starts it, sets the recording flag
 * and launches a RecordTask thread. That thread reads buffers into the raw file while the flag is
 * true, then copies the raw bytes behind a 44-byte header into the WAV file. stopRecording clears
 * the flag and releases the recorder, which ends the loop and lets the conversion run. The single
 * instance holds the flag, buffer size and recorder, and the static paths are chosen again each
 * time the recorder is built.
 */
package com.quavidex.btsmartaudio.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description:AudioRecorder
 */
public class AudioRecorder {

    /**
     * CHANNEL_IN_STEREO and AUDIO_ENCODING must stay in step with CHANNELS and BITS_PER_SAMPLE,
     * which convertToWav and writeWavHeader write into the WAV header.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_IN_STEREO = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNELS = 2;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * Created on first getInstance call; the private constructor keeps this the only instance.
     */
    private static AudioRecorder instance;
    /**
     * Both paths are empty until initRecorder runs, and stay empty if external storage was not
     * mounted when they were chosen.
     */
    private static String rawFilePath = "";
    private static String wavFilePath = "";
    /**
     * Minimum AudioRecord buffer size, also used as the chunk size for reads in writeRawData and
     * copies in convertToWav; 0 until initRecorder runs.
     */
    private int bufferSize = 0;
    /**
     * Loop condition of the RecordTask thread; set by startRecording and cleared by
     * stopAndRelease.
     */
    private boolean recording = false;
    private AudioRecord audioRecord;

    public static String getWavFilePath() {
        return wavFilePath;
    }

    private AudioRecorder() {
    }

    /**
     * synchronized so that concurrent first callers still share one instance.
     */
    public static synchronized AudioRecorder getInstance() {
        if (null == instance) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * 开始录音
     *
     * @return 返回录音的错误代码
     */
    public int startRecording() {
        //外存没有挂载
        if (!StorageUtils.isExternalStorageMounted()) {
            // Returned before any recorder is built when external storage is not mounted.
            return 1001;
        }
        //正在录音
        if (recording) {
            // A second start while a session runs changes nothing and returns this code.
            return 1002;
        }
        // stopAndRelease nulls the recorder, so each new session builds a fresh one and picks
        // fresh paths, giving a new timestamped WAV name.
        if (audioRecord == null) {
            initRecorder();
        }
        // The recorder is started and the flag set before the thread starts; with the flag still
        // false, the thread's loop would exit at once.
        audioRecord.startRecording();
        recording = true;
        new Thread(new RecordTask()).start();
        // 1000 is returned once recording has started.
        return 1000;
    }

    class RecordTask implements Runnable {
        @Override
        public void run() {
            // Conversion starts only after writeRawData returns, which happens once the flag is
            // cleared.
            writeRawData();
            convertToWav(rawFilePath, wavFilePath);
        }
    }

    /**
     * 缺省停止录音方法
     */
    public void stopRecording() {
        stopAndRelease();
    }

    /**
     * 停止并且释放recorder对象
     */
    private void stopAndRelease() {
        if (audioRecord != null) {
            System.out.println("stopRecord");
            // The flag is cleared first, so the reading loop stops at its next check.
            recording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void initRecorder() {
        rawFilePath = StorageUtils.getRawAudioPath();
        wavFilePath = StorageUtils.getWavFilePath();
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_IN_STEREO, AUDIO_ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_IN_STEREO, AUDIO_ENCODING, bufferSize);
    }

    private void writeRawData() {
        FileOutputStream fileOutputStream = null;
        // Each read fills at most bufferSize bytes of this buffer.
        byte[] buffer = new byte[bufferSize];
        try {
            File rawFile = new File(rawFilePath);
            if (rawFile.exists()) {
                rawFile.delete();
            }
            fileOutputStream = new FileOutputStream(rawFile);
        } catch (Exception e) {
            // If the file can't be opened, fileOutputStream stays null; the loop still drains the
            // recorder but writes nothing.
            e.printStackTrace();
        }
        // stopRecording may release and null the field between the flag check and the read; a
        // released recorder's read returns ERROR_INVALID_OPERATION, and the loop then ends.
        AudioRecord record = audioRecord;
        //开始录制音频
        while (recording) {
            int bufferReadResult = record.read(buffer, 0, bufferSize);
            if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult && fileOutputStream != null) {
                try {
                    fileOutputStream.write(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void convertToWav(String rawFilepath, String wavFilePath) {
        long totalAudioLen = 0;
        long totalDataLen = 0 + 36;
        // With the constants, 44100 × 2 × 16 / 8 = 176400 bytes per second.
        long byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] buffer = new byte[bufferSize];
        try {
            FileInputStream in = new FileInputStream(rawFilepath);
            FileOutputStream out = new FileOutputStream(wavFilePath);
            // The raw file size in bytes becomes the length of the WAV data chunk.
            totalAudioLen = in.getChannel().size();
            //由于不包括RIFF和WAV
            totalDataLen = totalAudioLen + 36;
            writeWavHeader(out, totalAudioLen, totalDataLen, SAMPLE_RATE, CHANNELS, byteRate);
            int length;
            // The raw samples are copied unchanged after the header, in chunks of up to bufferSize
            // bytes.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            // Open and I/O failures are only logged, and no exception reaches the caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the 44-byte PCM WAV header, storing every multi-byte size and rate little-endian (low
     * byte first) by shifting and masking. For example, byteRate 176400 = 0x0002B110 is written as
     * 0x10, 0xB1, 0x02, 0x00, and the sample rate 44100 = 0xAC44 as 0x44, 0xAC, 0x00, 0x00.
     */
    private void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        //数据大小
        header[4] = (byte) (totalDataLen & 0xff);
        //数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        // Bytes 4–7 together hold totalDataLen.
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 4 bytes: size of 'fmt ' chunk
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // format = 1
        header[20] = 1;
        header[21] = 0;
        // Channel count as a 16-bit value; its high byte follows as 0.
        header[22] = (byte) channels;
        header[23] = 0;
        // 采样率
        header[24] = (byte) (longSampleRate & 0xff);
        // 采样率
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        // 采样率
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        // 采样率
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 字节速率
        header[28] = (byte) (byteRate & 0xff);
        // 字节速率
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        // 字节速率
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        // 字节速率
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        //每个采样点通道的字节数
        header[32] = (byte) (CHANNELS * BITS_PER_SAMPLE / 8);
        // The low byte of block align above is the constant 4 (CHANNELS × BITS_PER_SAMPLE / 8); it
        // is not derived from the channels argument.
        header[33] = 0;
        //每样本的位数
        header[34] = BITS_PER_SAMPLE;
        header[35] = 0;
        // Start of the data chunk; bytes 40–43 then hold the raw byte count.
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        //数据大小
        header[40] = (byte) (totalAudioLen & 0xff);
        //数据大小
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        //数据大小
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        //数据大小
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        // The header must be written before any sample bytes, which is the order convertToWav
        // uses.
        out.write(header, 0, 44);
    }
}
