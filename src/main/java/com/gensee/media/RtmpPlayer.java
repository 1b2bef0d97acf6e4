/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM and hands each buffer to onAuidoRecord on a
 * dedicated thread. initRecording builds the AudioRecord, adds noise suppression and echo
 * cancellation when the device offers them, and starts a RecThread. That thread calls
 * startRecording and then loops, reading through recordAudio. stopRecording ends the loop and
 * releases the recorder and its effects. _recLock serialises init, read and stop on _audioRecord,
 * so a read never runs against a recorder that is being released.
 */
package com.gensee.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.gensee.utils.GenseeLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class RtmpPlayer extends AbsPlayer
{
    private static final String TAG = "RtmpPlayer";
    /**
     * Guards _audioRecord and the effect objects; initRecording, recordAudio and stopRecording
     * each hold it while they touch them.
     */
    private final ReentrantLock _recLock = new ReentrantLock();
    private AudioRecord _audioRecord = null;
    /**
     * Static, so a value set here or by a subclass applies to every later initRecording of every
     * instance.
     */
    protected static int audioSource = MediaRecorder.AudioSource.MIC;// 麦克风
    /**
     * Set from getMinBufferSize in initRecording; it is both the recorder's buffer size and the
     * size of each read buffer in RecThread.
     */
    private int recBufSize = 0;// 录音最小缓存
    private NoiseSuppressor mNoiseSuppressor;
    private AcousticEchoCanceler mAcousticEchoCanceler;

    public RtmpPlayer() {
        setPlayerType(0);
    }

    /**
     * Forwards to the current RecThread's output stream. It does nothing when no thread exists or
     * that stream is unset, and an IOException is only printed.
     */
    protected void write(byte[] buffer, int offset, int len) {
        RecThread th = recThread;
        if (th != null)
            th.write(buffer, offset, len);
    }
    /**
     * 检查设备能否音频录制
     *
     * @return 错误码
     */
    protected int initRecording(int bitrate) {
        GenseeLog.d(TAG, "initRecording + " + _recLock.isLocked() + ",audioSource:" + audioSource);
        // Returns 1 on success and 3 when building the recorder or its effects throws.
        int ret = 1;
        _recLock.lock();
        // At 16000 samples per second, one channel and 2 bytes per sample, the recorder yields
        // 32000 bytes per second. A negative error result here makes the AudioRecord constructor
        // throw, which the catch turns into 3.
        recBufSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The old effects and any previous recorder are released before a new one is built, so a
        // repeated initRecording does not leave a second recorder holding the microphone.
        releaseEffects();
        // 如果已经存在了AudioRecord对象
        if (_audioRecord != null) {
            // 释放
            _audioRecord.release();
            _audioRecord = null;
        }
        try {
            // If the source cannot be opened, the constructor may return an uninitialised recorder
            // instead of throwing. That case shows up later as startRecording returning -1 and a
            // failed first read.
            _audioRecord = new AudioRecord(audioSource, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recBufSize);

            // Both effects bind to this recorder's audio session id, so they must be released
            // together with it. create may return null, which leaves that effect off.
            if (NoiseSuppressor.isAvailable()) {
                mNoiseSuppressor = NoiseSuppressor.create(_audioRecord.getAudioSessionId());
                if (mNoiseSuppressor != null) {
                    mNoiseSuppressor.setEnabled(true);
                }
            }

            if (AcousticEchoCanceler.isAvailable()) {
                mAcousticEchoCanceler = AcousticEchoCanceler.create(_audioRecord.getAudioSessionId());
                if (mAcousticEchoCanceler != null) {
                    mAcousticEchoCanceler.setEnabled(true);
                }
            }
        } catch (Exception e) {
            ret = 3;
            GenseeLog.w(TAG, "AudioRecord init fail " + e.toString());
        } finally {
            _recLock.unlock();
        }

        if (ret == 1) {
            // An existing RecThread object is reused only if it has not been started yet; a
            // replaced thread ends its loop because it is no longer recThread.
            if (recThread == null || recThread.getState() != Thread.State.NEW) {
                recThread = new RecThread();
            }
            GenseeLog.d(TAG,"recThread id = "+recThread.getId() +" hashcode = "+recThread.hashCode());
            // Capture itself begins inside the thread, which calls startRecording before its first
            // read.
            recThread.start();
        }
        return ret;
    }

    /**
     * 开始录制
     *
     * @return 错误码
     */
    protected int startRecording() {
        // Returns 0 once capture starts, or -1 when no recorder exists or it is not initialised.
        // It does not take _recLock, so it works on a local copy of the field.
        try {
            AudioRecord rec = _audioRecord;
            if (rec == null) {
                return -1;
            }
            rec.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Becomes true only after RecThread's first positive read, so it stays false between
     * initRecording and the first audio buffer.
     */
    protected boolean isRecording() {
        RecThread th = recThread;
        return th != null && th.isRecording;
    }
    /**
     * 停止录制
     *
     * @return 错误码
     */
    protected int stopRecording() {
        GenseeLog.d(TAG, "stopRecording");
        // Clearing the flag and recThread first lets the loop exit at its next check. Taking the
        // lock then waits for any read in progress to return before stop and release.
        int ret = 0;
        RecThread th = recThread;
        if (th != null) {
            th.isRecording = false;
        }
        recThread = null;
        _recLock.lock();
        try {
            if (_audioRecord != null) {
                if (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    _audioRecord.stop();
                }
            } else {
                GenseeLog.d(TAG, "stopRecording rec is null");
            }
        } catch (IllegalStateException e) {
            ret = -1;
            e.printStackTrace();
        } finally {
            // 释放
            if (_audioRecord != null) {
                // Runs in finally, so the recorder and effects are released even when stop throws;
                // ret is -1 in that case.
                _audioRecord.release();
                _audioRecord = null;
            }
            releaseEffects();
            _recLock.unlock();
            GenseeLog.d(TAG, "stopRecording ret = " + ret);

        }
        return ret;
    }

    /**
     * Hook called with 1 after the first successful read and with 3 when that read fails.
     */
    protected void onMicNotify(int result) {

    }

    private void releaseEffects() {
        if (mNoiseSuppressor != null) {
            mNoiseSuppressor.release();
            mNoiseSuppressor = null;
        }
        if (mAcousticEchoCanceler != null) {
            mAcousticEchoCanceler.release();
            mAcousticEchoCanceler = null;
        }
    }

    /**
     * Receives each captured buffer. Only the first len bytes of data are valid, and the same
     * array is reused by the next read.
     */
    protected void onAuidoRecord(byte[] data, int len) {
    }

    /**
     * Returns the bytes read, 0 when no recorder exists or the read throws, or AudioRecord's
     * negative error code. The lock keeps stopRecording from releasing the recorder mid-read.
     */
    protected int recordAudio(byte[] data) {
        int length = 0;
        _recLock.lock();
        try {
            if (_audioRecord != null) {
                length = _audioRecord.read(data, 0, data.length);
            }

        } catch (Exception e) {
            GenseeLog.w(TAG, "recordAudio " + e.toString());
        } finally {
            _recLock.unlock();
        }
        return length;
    }

    /**
     * The current capture thread; a RecThread keeps looping only while it is still this field's
     * value.
     */
    private RecThread recThread;

    private class RecThread extends Thread {
        private byte[] data;
        private boolean isRecording = false;

        @Override
        public void run() {
            try {
                // Failure to raise the priority is only logged, and capture continues.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch  (Exception e) {
                GenseeLog.w(TAG, e.getMessage());
            }
            // The result is not checked here; a failed start shows up as a non-positive first
            // read.
            startRecording();
            data = new byte[recBufSize];
            if (data == null) {
                return;
            }
            // The first read decides the outcome. A positive length reports 1 and enters the loop;
            // anything else reports 3 and ends the thread.
            int recordLength = recordAudio(data);
            if (recordLength > 0) {
                onMicNotify(1);
                isRecording = true;
                onAuidoRecord(data, recordLength);
                while (isRecording && recThread == this) {
                    recordLength = recordAudio(data);
                    // Zero or negative reads are skipped and do not end the loop; only
                    // stopRecording or a replacement thread ends it.
                    if (recordLength > 0) {
                        onAuidoRecord(data, recordLength);
                    }
                }
            } else {
                onMicNotify(3);
                GenseeLog.w(TAG, "run startRecording failed");
            }
        }

        private DataOutputStream dos;

        void write(byte[] buffer, int offset, int len) {
            DataOutputStream out = dos;
            if (out != null)
                try {
                    out.write(buffer, offset, len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

}
