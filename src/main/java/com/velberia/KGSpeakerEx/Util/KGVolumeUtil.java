package com.velberia.KGSpeakerEx.Util;

public class KGVolumeUtil {
	/**
	 * @return the level of 16-bit little-endian PCM in dB (20·log10 of its RMS amplitude), 0 for silence
	 */
	public static int computeVolume(byte[] pcm16le, int length) {
		int nSamples = length / 2;
		if (nSamples == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < nSamples; i++) {
			short sample = (short) ((pcm16le[2 * i] & 0xff) | (pcm16le[2 * i + 1] << 8));
			sum += sample * sample;
		}
		return (int) Math.max(0, 10 * Math.log10(sum / nSamples));
	}
}
