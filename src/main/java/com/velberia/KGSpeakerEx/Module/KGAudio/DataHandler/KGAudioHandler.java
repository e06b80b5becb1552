/*
 * Writes recorded PCM chunks to a file whose layout depends on the mode. Init checks the callback,
 * mode and path and opens the file, PushData appends each chunk and counts its bytes, and UnInit
 * finalizes and closes the file. In mode 1 a 44-byte WAV header with zero sizes is written first
 * and rewritten once the byte count is known. Mode 2 opens no file, so PushData and UnInit return
 * at once. The expected order is Init, then PushData any number of times, then UnInit.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 数据处理器: mode 1 writes a WAV file, 3 raw PCM, 2 keeps the data only (no file).
 */
public class KGAudioHandler implements IDataHandler {
	private static final String TAG = "KGAudioRecord";
	private FileOutputStream m_outFile = null;
	private int m_Model = -1;
	private long m_lDataSize = 0;		// PCM bytes written

	@Override
	public boolean Init(int nModel, IAudioRecordCallback audioRecordCallback, String fileFullName) {
		if (audioRecordCallback == null) {
			Log.e(TAG, "audioRecordCallback is null!");
			return false;
		}
		if (nModel != 2 && nModel != 1 && nModel != 3) {
			Log.e(TAG, "nModel is illegal!");
			return false;
		}
		if (nModel != 2) {
			if (fileFullName == null || fileFullName.equals("")) {
				Log.e(TAG, "fileFullName is null or empty!");
				return false;
			}
			try {
				m_outFile = new FileOutputStream(fileFullName);
				// The WAV header's sizes are written when the file closes.
				if (nModel == 1) {
					m_outFile.write(WavHeader(0));
				}
			} catch (IOException e) {
				Log.e(TAG, "Init() ", e);
				return false;
			}
		}
		m_Model = nModel;
		return true;
	}

	@Override
	public void PushData(byte[] buffer, int size) {
		if (buffer == null || size <= 0 || m_outFile == null) {
			return;
		}
		try {
			m_outFile.write(buffer, 0, size);
			// Only bytes that were actually written are counted; a failed write is logged and adds
			// nothing.
			m_lDataSize += size;
		} catch (IOException e) {
			Log.e(TAG, "PushData() ", e);
		}
	}

	@Override
	public void UnInit() {
		if (m_outFile == null) {
			return;
		}
		try {
			if (m_Model == 1) {
				// Writing through the channel at position 0 replaces the header in place without
				// moving the stream's write position. For example, 8820 data bytes give a RIFF
				// size of 8856 and a data size of 8820.
				m_outFile.getChannel().write(ByteBuffer.wrap(WavHeader(m_lDataSize)), 0);
			}
			m_outFile.close();
		} catch (IOException e) {
			Log.e(TAG, "UnInit() ", e);
		}
		// Clearing the stream makes a repeated UnInit, or a later PushData, do nothing.
		m_outFile = null;
	}

	// RIFF/WAVE header of 16-bit mono PCM at the recording rate.
	private static byte[] WavHeader(long dataSize) {
		int rate = KGAudioSetting.getSamplingRate();
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// Byte rate is rate*2 and block align is 2 because each mono sample takes 2 bytes, so
		// 44100 Hz gives 88200 bytes per second.
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize))
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
				.putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize);
		return header.array();
	}
}
