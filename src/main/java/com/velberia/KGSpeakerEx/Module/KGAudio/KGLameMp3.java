package com.velberia.KGSpeakerEx.Module.KGAudio;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * MP3 编码器 (LAME, through the pure-Java port jump3r). One encoder at a time: init, encode, flush, close.
 */
public class KGLameMp3 {
	private static final KGLameMp3 s_instance = new KGLameMp3();
	private LameEncoder m_encoder = null;
	private int m_nChannels = 1;

	public static KGLameMp3 getInstance() {
		return s_instance;
	}

	/**
	 * @param quality 0 best … 9 worst
	 */
	public void init(int inSampleRate, int channels, int outSampleRate, int kbps, int quality) {
		AudioFormat pcm = new AudioFormat(inSampleRate, 16, channels, true, false);
		AudioFormat mp3 = new AudioFormat(LameEncoder.MPEG1L3, outSampleRate, AudioSystem.NOT_SPECIFIED,
				channels, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false,
				Map.of(LameEncoder.P_BITRATE, kbps, LameEncoder.P_QUALITY, quality, LameEncoder.P_VBR, false));
		m_encoder = new LameEncoder(pcm, mp3);
		m_nChannels = channels;
	}

	/**
	 * Encodes samples per channel (right is read only for stereo) into out.
	 * @return the MP3 bytes written to out
	 */
	public int encode(short[] left, short[] right, int samples, byte[] out) {
		byte[] pcm = new byte[samples * m_nChannels * 2];
		for (int i = 0, p = 0; i < samples; i++) {
			for (int c = 0; c < m_nChannels; c++) {
				short sample = c == 0 ? left[i] : right[i];
				pcm[p++] = (byte) sample;
				pcm[p++] = (byte) (sample >> 8);
			}
		}
		return m_encoder.encodeBuffer(pcm, 0, pcm.length, out);
	}

	/** @return the bytes of the last frames written to out */
	public int flush(byte[] out) {
		return m_encoder.encodeFinish(out);
	}

	public void close() {
		m_encoder.close();
		m_encoder = null;
	}
}
