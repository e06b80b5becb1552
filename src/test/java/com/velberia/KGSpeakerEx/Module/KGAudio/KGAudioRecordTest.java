/*
 * Tests KGAudioRecord under Robolectric with the microphone replaced by a shadow source that
 * serves a fixed PCM buffer and then returns nothing. Each test feeds samples, starts a recorder
 * with a model number, waits until the source is drained and stops it. It then checks the callback
 * order and the output: raw samples, a WAV with a 44-byte header, MP3 frames, or no file at all.
 * Volume reports are read from the static GameEngine.messages list.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KGAudioRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so callbacks and the test can touch it from different threads; each test gets a
     * fresh instance, so it starts empty.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final IAudioRecordCallback callback = new IAudioRecordCallback() {
        public void OnStartRecording() { events.add("start"); }
        public void OnEndRecording(long elapsedMs) { events.add("end"); }
        public void OnError(int code) { events.add("error " + code); }
    };

    @Before
    public void clearEngine() {
        // The list is static, so without clearing it, messages from earlier tests would be counted
        // too.
        GameEngine.messages.clear();
    }

    /** 16-bit little-endian mono: a 440 Hz tone of the given amplitude. */
    static byte[] tone(int samples, int amplitude) {
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            // Two bytes per sample; the phase assumes 44100 Hz, so 440 Hz gives about 100 samples
            // per cycle.
            pcm.putShort((short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 44100)));
        }
        return pcm.array();
    }

    /** The microphone hands out pcm, then nothing; the latch opens once all of it was read. */
    static CountDownLatch feed(byte[] pcm) {
        CountDownLatch drained = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Serves at most the requested size from where the last read stopped: 20000 bytes
                // read in 4096-byte requests give four full reads, then 3616, then 0.
                int n = Math.min(size, pcm.length - pos);
                if (n == 0) {
                    drained.countDown();
                    // The sleep keeps a recorder that keeps reading zero bytes from spinning;
                    // extra countDown calls on an open latch have no effect.
                    try { Thread.sleep(5); } catch (InterruptedException ignored) { }
                }
                System.arraycopy(pcm, pos, data, offset, n);
                pos += n;
                return n;
            }
        });
        return drained;
    }

    private KGAudioRecord record(int model, String dir, String name, byte[] pcm) throws Exception {
        CountDownLatch drained = feed(pcm);
        KGAudioRecord recorder = new KGAudioRecord(context, model, callback);
        assertTrue(recorder.startRecording(dir, name));
        // Stopping only after the drain means every sample was read before the file is checked.
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        recorder.stopRecording();
        assertEquals(Arrays.asList("start", "end"), events);
        return recorder;
    }

    @Test
    public void pcmModelWritesTheSamplesToAGeneratedNameInSoundRecorder() throws Exception {
        byte[] pcm = tone(10000, 8000);
        File file = new File(record(3, null, null, pcm).getRecordFileName());
        assertEquals(new File(context.getFilesDir(), "SoundRecorder"), file.getParentFile());
        // With null dir and name the recorder uses SoundRecorder under the files directory and a
        // REC_ name with two digit groups.
        assertTrue(file.getName().matches("REC_\\d{8}_\\d{6}\\.pcm"));
        assertArrayEquals(pcm, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wavModelWritesAValidWaveOfTheSamples() throws Exception {
        byte[] pcm = tone(10000, 8000);
        String dir = context.getCacheDir() + "/rec";
        File file = new File(record(1, dir, "a.wav", pcm).getRecordFileName());
        assertEquals(new File(dir, "a.wav"), file);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the data,
        // so 10000 samples give 20036.
        assertEquals(36 + pcm.length, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        assertEquals(1, wav.getShort(20));      // PCM
        assertEquals(1, wav.getShort(22));      // mono
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4));
        assertEquals(pcm.length, wav.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav.array(), 44, wav.capacity()));
    }

    @Test
    public void mp3ModelWritesAFramePerRecorded1152Samples() throws Exception {
        int samples = 44100;
        byte[] mp3 = Files.readAllBytes(new File(record(4, null, null, tone(samples, 8000)).getRecordFileName()).toPath());
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int frames = 0;
        for (int p = 0; p < mp3.length; frames++) {
            // Masking the low bit of the second byte ignores the protection flag, so both 0xFFFA
            // and 0xFFFB pass.
            assertEquals(0xFFFA, (mp3[p] & 0xFF) << 8 | mp3[p + 1] & 0xFE);   // MPEG-1 layer III
            assertEquals(0, mp3[p + 2] >> 2 & 3);                              // 44100 Hz
            // Frame length is 144000 × bitrate / 44100 plus the padding bit; at 128 kbps that is
            // 417 bytes, or 418 with padding.
            p += 144000 * kbps[mp3[p + 2] >> 4 & 15] / 44100 + (mp3[p + 2] >> 1 & 1);
        }
        // One second at 44100 Hz fills 38 whole 1152-sample frames; up to three more are accepted.
        assertTrue("frames: " + frames, frames >= samples / 1152 && frames <= samples / 1152 + 3);
    }

    @Test
    public void dataModelRecordsWithCallbacksAndWritesNoFile() throws Exception {
        String dir = context.getCacheDir() + "/data";
        KGAudioRecord recorder = record(2, dir, "ignored.pcm", tone(10000, 8000));
        assertNull(recorder.getRecordFileName());
        // File.list returns null for a missing directory, so this also needs dir to exist while
        // holding nothing.
        assertEquals(0, new File(dir).list().length);
    }

    @Test
    public void volumeMessagesReachTheEngineForSoundOnly() throws Exception {
        byte[] pcm = new byte[4 * KGAudioSetting.BUFFER_SIZE];
        // BUFFER_SIZE samples fill the first 2 × BUFFER_SIZE bytes; the second half stays zero.
        System.arraycopy(tone(KGAudioSetting.BUFFER_SIZE, 8000), 0, pcm, 0, 2 * KGAudioSetting.BUFFER_SIZE);
        record(2, null, null, pcm);
        assertEquals(2, GameEngine.messages.size());    // the two chunks of tone, none for silence
        for (String[] message : GameEngine.messages) {
            assertEquals("MODULE_ON_RECORD_CHANGED_VOLUME", message[0]);
            assertTrue(Integer.parseInt(message[1]) > 70);    // about 75 dB
        }
    }

    @Test
    public void errorPaths() throws Exception {
        String dir = context.getCacheDir() + "/err";
        File existing = new File(dir, "taken.pcm");
        existing.getParentFile().mkdirs();
        Files.write(existing.toPath(), new byte[] {1});
        KGAudioRecord recorder = new KGAudioRecord(context, 3, callback);
        // An existing target makes startRecording fail, and the next check shows its one byte was
        // kept.
        assertFalse(recorder.startRecording(dir, "taken.pcm"));
        assertEquals(1, existing.length());

        feed(new byte[0]);
        recorder = new KGAudioRecord(context, 2, callback);
        assertTrue(recorder.startRecording(dir, null));
        // A second start on a running recorder returns false and adds error 1002 between start and
        // end.
        assertFalse(recorder.startRecording(dir, null));
        recorder.stopRecording();
        assertEquals(Arrays.asList("start", "error 1002", "end"), events);
        assertNull(recorder.getRecordFileName());
    }
}
