package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * 录音参数: 16-bit mono PCM.
 */
public class KGAudioSetting {
	// Bytes taken from the microphone per read.
	public static final int BUFFER_SIZE = 4096;

	// 44100 Hz is the rate every Android device records at.
	public static int getSamplingRate() {
		return 44100;
	}
}
