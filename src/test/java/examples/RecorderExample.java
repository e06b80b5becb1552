package examples;

import android.content.Context;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The voice recorder as the game drives it: the microphone (Robolectric's audio source) hands out
 * one second of a 440 Hz tone at the pace a microphone would; the game records it as WAV and as
 * MP3 and prints each file's size and the elapsed time reported. The "engine received" lines are
 * the volume messages that reached the engine (stubs/java/engine/GameEngine.java).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IAudioRecordCallback callback = new IAudioRecordCallback() {
            public void OnStartRecording() { System.out.println("recording started"); }
            public void OnEndRecording(long elapsedMs) { System.out.println("recording ended after " + elapsedMs + " ms"); }
            public void OnError(int code) { System.out.println("recording error " + code); }
        };
        String[] formats = {"wav", "mp3"};
        int[] models = {1, 4};
        for (int i = 0; i < 2; i++) {
            CountDownLatch drained = microphoneWithOneSecondOfTone();
            KGAudioRecord recorder = new KGAudioRecord(context, models[i], callback);
            recorder.startRecording(null, "tone." + formats[i]);
            drained.await(30, TimeUnit.SECONDS);
            recorder.stopRecording();
            File file = new File(recorder.getRecordFileName());
            System.out.println(file.getName() + ": " + file.length() + " bytes");
        }
    }

    private static CountDownLatch microphoneWithOneSecondOfTone() {
        CountDownLatch drained = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int sample;
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size / 2, 44100 - sample);
                if (n == 0) {
                    drained.countDown();
                }
                for (int i = 0; i < n; i++, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                    data[offset + 2 * i] = (byte) value;
                    data[offset + 2 * i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(Math.max(5, n * 1000L / 44100));   // a read waits for the samples
                } catch (InterruptedException ignored) {
                }
                return n * 2;
            }
        });
        return drained;
    }
}
