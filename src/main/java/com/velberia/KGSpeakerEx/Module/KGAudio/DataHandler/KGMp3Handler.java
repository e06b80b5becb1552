/*
 * Encodes 16-bit PCM chunks to MP3 with the shared KGLameMp3 encoder and appends the result to an
 * output file. Init checks the mode and callback, opens the file for modes 1 and 3, sizes the MP3
 * buffer and starts the encoder. PushData encodes each chunk. UnInit writes the encoder's
 * remaining output, closes the file and shuts the encoder down. Calls must come in the order Init,
 * any number of PushData, then UnInit.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGLameMp3;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 数据处理器
 */
public class KGMp3Handler extends KGAudioHandler {
	private static final String TAG = "KGAudioRecord";
	protected FileOutputStream m_outFile = null;
	protected IAudioRecordCallback m_audioRecordCallback = null;
	protected int m_Model = -1;
	/**
	 * Set only after the encoder has started; UnInit uses it to decide whether to flush and close
	 * the encoder.
	 */
	private boolean m_bInitLameMp3 = false;								// 是否初始化mp3
	byte[] m_byMp3Buffer = null;	// mp3 buffer

	/**
	 * @param nModel 1 = 写入文件, 2 = 仅数据, 3 = 写入文件
	 */
	@Override
	public boolean Init(int nModel, IAudioRecordCallback audioRecordCallback, String fileFullName) {
		if(audioRecordCallback == null)
		{
			Log.e(TAG, "audioRecordCallback is null!");
			return false;
		}
		if(nModel != 2 && nModel != 1 && nModel != 3)
		{
			Log.e(TAG, "nModel is illegal!");
			return false;
		}
		if(nModel != 2 ){
			if(fileFullName == null || fileFullName.equals("")){
				Log.e(TAG, "fileFullName is null or empty!");
				return false;
			}
			try {
				m_outFile = new FileOutputStream(fileFullName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		m_Model = nModel;
		m_audioRecordCallback = audioRecordCallback;
		//创建缓存区
		m_byMp3Buffer = new byte[(int)(7200 + KGAudioSetting.BUFFER_SIZE * 1.25)];
		try {
			// 初始化 mp3
			KGLameMp3.getInstance().init(
					KGAudioSetting.getSamplingRate(), //录音输入的Rate
					1,                                //录音通道数
					KGAudioSetting.getSamplingRate(), //转换输出的RATE
					32,          //比特率
					7);		//音质   0 最好  7 一般
		} catch (Exception e) {
			e.printStackTrace();
			// The handler is dropped on failure, so the file opened above is closed here.
			UnInit();
			return false;
		}
		m_bInitLameMp3 = true;
		return true;
	}

	@Override
	public void PushData(byte[] buffer, int size) {
		if (buffer == null || size <= 0) {
			return;
		}
		if (m_outFile == null ){
			return ;
		}
		if (m_Model == -1){
			return;
		}
		// Only mode 1 encodes; other modes return after these checks.
		if (m_Model == 1) {
			try {
				// 写入文件
				final short[] samples = new short[size/2];
				ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
				final int bytesEncoded = KGLameMp3.getInstance().encode(samples,samples,size/2, m_byMp3Buffer);
				if (bytesEncoded <= 0) {
					Log.e(TAG, "Lame encoded size: " + bytesEncoded);
				} else {
					// 写入文件
					m_outFile.write(m_byMp3Buffer, 0, bytesEncoded);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void UnInit() {
		// The encoder's remaining frames are written before the file is closed, so the file ends
		// with all buffered audio.
		if(m_outFile != null && m_bInitLameMp3){
			int nFlushResult = KGLameMp3.getInstance().flush(m_byMp3Buffer);
			if (nFlushResult > 0){
				try {
					m_outFile.write(m_byMp3Buffer, 0, nFlushResult);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (m_outFile != null){
			try {
				m_outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(m_bInitLameMp3){
			KGLameMp3.getInstance().close();
			m_bInitLameMp3 = false;
		}
	}
}
