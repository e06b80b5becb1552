/*
 * Records mono 16-bit PCM from the microphone on a background thread and hands each chunk to a
 * data handler picked by the record model. startRecording picks the output file, opens and starts
 * an AudioRecord, then launches the thread. The thread reads chunks while the volatile
 * m_IsRecording flag is set, sends the volume through KGCallBack and feeds the handler.
 * stopRecording clears the flag, waits for the thread to end, releases the recorder and reports
 * the elapsed time the thread saved. A recording must be stopped before the next startRecording.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.IDataHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGAudioHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGMp3Handler;
import com.velberia.KGSpeakerEx.Module.XF.KGXF;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音集成类
 * */
public class KGAudioRecord {
	private static final String TAG = KGAudioRecord.class.getSimpleName();
	private Thread m_RecordingThread = null;						// 录音线程
	private AudioRecord m_AudioRecord = null;						// 录音
	private volatile boolean m_IsRecording = false;					// 录音状态标识
	private byte[] m_AudioData = null;								// 音频数据
	private int m_RecordModel = 0;									// 录音模式
	private IAudioRecordCallback m_AudioRecordCallback = null;		// 回调
	private String m_FilePath = null;								// 保存录音的路径
	private Context m_context = null;								// 上下文
	private long m_lLastElapsedTime = 0;							// 最后录音用时

	/**
	 * 构造器
	 *
	 * @param context             上下文
	 * @param recordModel         [1, 4] 另外 除去 IMAT 外，另三种录音时，filename可为null，自动生成随机文件名
	 * @param audioRecordCallback 回调接口
	 */
	public KGAudioRecord(Context context, int recordModel, IAudioRecordCallback audioRecordCallback) {
		// On a null context or a model outside 1..4 the fields keep their defaults; m_context
		// stays null, so startRecording then returns false.
		if (context == null) {
			Log.e(TAG, "context is null!");
			return;
		}
		if (! (recordModel > 0 && recordModel <= 4)) {
			Log.e(TAG, "RecordModel error!");
			return;
		}
		// A null callback is only logged, and calls here are null-checked; for model 4, however,
		// KGMp3Handler.Init rejects it, so no handler is made.
		if (audioRecordCallback == null){
			Log.e(TAG, "audioRecordCallback is null!");
		}
		this.m_AudioRecordCallback = audioRecordCallback;
		this.m_RecordModel = recordModel;
		this.m_context = context;
	}

	/**
	 *	@brief  创建数据处理对象
	 *	@param  nModel   录音模式：1 = wav, 2 = IMAT, 4 = mp3, 其他 = pcm
	 * @return 接口类，初始化失败时为 null
	 */
	private IDataHandler CreateDataHandler(int nModel) {
		IDataHandler iDataHandler = null;
		boolean isSuccess = false;
		// Model 4 maps to KGMp3Handler mode 1, and models 2 and 1 map to KGAudioHandler modes 2
		// and 1; any other value, which after the constructor check can only be 3 when recording
		// starts, maps to mode 3.
		if(4 == nModel)	 //mp3
		{
			iDataHandler = new KGMp3Handler();   // [1]mp3转化
			isSuccess = iDataHandler.Init(1, m_AudioRecordCallback, m_FilePath);
		} else if (2 == nModel) {	// 录音转为文本
			iDataHandler = new KGAudioHandler();
			isSuccess = iDataHandler.Init(2, m_AudioRecordCallback, m_FilePath);
		} else if (1 == nModel) {	// wav
			iDataHandler = new KGAudioHandler();	//[2]wav原始格式
			isSuccess = iDataHandler.Init(1, m_AudioRecordCallback, m_FilePath);
		} else {	// pcm
			iDataHandler = new KGAudioHandler();
			isSuccess = iDataHandler.Init(3, m_AudioRecordCallback, m_FilePath);
		}
		// A handler whose Init fails is dropped and null is returned, so the thread logs and ends.
		if (!isSuccess) {
			iDataHandler = null;
		}
		return iDataHandler;
	}

	private void DestroyDataHandler(IDataHandler iDataHandler) {
		if (iDataHandler == null) {
			return;
		}
		iDataHandler.UnInit();
	}

	/*
	 * 创建录音线程
	 */
	private void createRecordingThread() {
		m_RecordingThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Cleared first so an early return leaves the elapsed time at 0 instead of a
				// previous run's value.
				m_lLastElapsedTime = 0;
				long lStartTime = System.currentTimeMillis();
				int nReadSize = 0;
				IDataHandler iDataHandler = null;
				try {
					//创建录音指定的数据处理对象
					if (null == (iDataHandler = CreateDataHandler(m_RecordModel))) {
						Log.e(TAG, "Error By CreateDataHandler Call!");
						return;
					}
					while (m_IsRecording) {
						// Reads up to BUFFER_SIZE bytes into the shared buffer; a read of 0
						// matches neither branch and the loop reads again.
						int nReadLen = m_AudioRecord.read(m_AudioData, 0, KGAudioSetting.BUFFER_SIZE);
						if (nReadLen == AudioRecord.ERROR_INVALID_OPERATION  || nReadLen == AudioRecord.ERROR_BAD_VALUE) {
							Log.e(TAG, "Error reading audio data!");
							if (m_AudioRecordCallback != null){
								m_AudioRecordCallback.OnError(1001);
							}
							// 读取出错时直接结束，不记录用时
							return;
						} else if (nReadLen > 0) {
							nReadSize += nReadLen;
							Log.e(TAG, String.format("read len : %d", nReadLen));

							// Volume covers only the nReadLen bytes just read. Zero is not reported.
							int nVolume = KGVolumeUtil.computeVolume(m_AudioData, nReadLen);
							if (nVolume > 0) {
								KGCallBack.KGSendMessage("MODULE_ON_RECORD_CHANGED_VOLUME", String.valueOf(nVolume));
							}

							iDataHandler.PushData(m_AudioData, nReadLen);
						}
					}
					// Reading no bytes at all in the whole recording is reported as error 1002
					// after the loop ends.
					if (nReadSize < 1) {
						if (m_AudioRecordCallback != null){
							m_AudioRecordCallback.OnError(1002);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "createRecordingThread() ", e);
				} finally {
					if (null != iDataHandler) {
						DestroyDataHandler(iDataHandler);
					}
				}

				// Measured from thread start, so it excludes recorder setup in startRecording;
				// stopRecording reads it only after the thread has ended.
				m_lLastElapsedTime = System.currentTimeMillis() - lStartTime;
			}
		});
	}

	/**
	 *	@brief  产生录音文件
	 *	@param  filePath   路径
	 *	@param  fileName   名字
	 *	@return File       文件对象      
	 */
	private File generateAudioFile(String filePath, String fileName) {
		File file = null;
		if (m_context == null) {
			Log.e(TAG, "m_context is null!");
			return file;
		}

		// A null directory means files/SoundRecorder under the app's private files dir; missing
		// directories are created, and a failed create returns null.
		if (null == filePath) {
			filePath = m_context.getFilesDir().getAbsolutePath()+"/SoundRecorder";
		}
		File rootPath = new File(filePath);

		if(!rootPath.exists()) {
			if(rootPath.mkdirs()){
				// directory is created;
			} else {
				Log.e(TAG, "Error failed to create_dir");
				return file;
			}
		}
		// Generated names follow REC_yyyyMMdd_HHmmss.pcm, then _1, _2 and so on; with
		// REC_<time>.pcm and REC_<time>_1.pcm present it picks REC_<time>_2.pcm. No file is
		// created here.
		if (null == fileName) {
			// 创建文件
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
			String strTime = format.format(new Date());
			file = new File(rootPath, "REC_" + strTime + ".pcm");
			for (int i = 1; file.exists(); ++i) {
				file = new File(rootPath, "REC_" + strTime + "_" + Integer.toString(i) + ".pcm");
			}
		} else {
			file = new File(rootPath, fileName);
			// A caller-given name that already exists is rejected with null rather than
			// overwritten.
			if (file.exists()) {
				Log.e(TAG, "file [" + fileName + "] is not exist!");
				file = null;
			}
		}
		return file;
	}

	@Override
	protected void finalize() {
	}

	/**
	 * 获取录音文件名
	 *
	 * @return 录音文件的完整路径
	 */
	public String getRecordFileName() {
		return m_FilePath;
	}

	/**
	 *	@brief  获取录音状态
	 *	@return true  正在录音  
	 * 			false     
	 */
	public boolean isRecording() {
		return m_IsRecording;
	}

	/**
	 *	@brief  开始录音
	 *	@param  dirPath      录音文件所在目录，为null时使用 files/SoundRecorder
	 *	@param  fileName     录音文件名，为null时自动生成
	 *	@return true         录音成功
	 * 			false        录音失败
	 */
	public boolean startRecording(String dirPath, String fileName) {
		// A start is refused while a recorder or the recording flag from an earlier run is still
		// present.
		if (m_AudioRecord != null) {
			Log.e(TAG, "Recording! Plase call stopRecording function!");
			return false;
		}
		if (m_IsRecording) {
			Log.e(TAG, "m_IsRecording! Plase call stopRecording function!");
			return false;
		}
		if (m_context == null) {
			Log.e(TAG, "m_context is null!");
			return false;
		}
		// Model 2 always uses a generated name and ignores the caller's one.
		if (m_RecordModel == 2 || null == fileName) {
			fileName = null;
		}
		File file = null;
		try {
			if(null == (file = generateAudioFile(dirPath, fileName))){
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "generateAudioFile() error", e);
			return false;
		}
		m_FilePath = file.getAbsolutePath();
		Log.e(TAG, String.format("record : %s", m_FilePath));
		long lStartTime = System.currentTimeMillis();
		// The recorder's internal buffer is BUFFER_SIZE shifted left by one, twice the read chunk;
		// 4096 would give 8192 bytes.
		m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				KGAudioSetting.getSamplingRate(),
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				KGAudioSetting.BUFFER_SIZE<<1);

		m_AudioData = new byte[KGAudioSetting.BUFFER_SIZE ];
		try {
			m_AudioRecord.startRecording();

			// A start taking over 5 seconds sets KGXF.m_isVPhone, releases the recorder and returns
			// false with m_AudioRecord still assigned. Later starts then fail at the first check.
			if (System.currentTimeMillis() - lStartTime > 5000L) {
				KGXF.m_isVPhone = true;
				m_AudioRecord.release();
				return false;
			}
		} catch (Exception e) {
			m_AudioRecord.release();
			m_AudioRecord = null;
			Log.e(TAG, String.format("startRecording : error."));
			if (m_AudioRecordCallback != null) {
				m_AudioRecordCallback.OnError(1001);
			}
			return false;
		}
		// Set before the thread starts, otherwise its read loop would exit at once.
		m_IsRecording = true;
		if (m_AudioRecordCallback != null) {
			m_AudioRecordCallback.OnStartRecording();
		}
		createRecordingThread();
		m_RecordingThread.start();
		return true;
	}
	/**
	 *	@brief  停止录音
	 */
	public void stopRecording() {
		// While KGXF.m_isVPhone is set, nothing is stopped, released or reported.
		if (KGXF.m_isVPhone) {
			return;
		}

		// Clearing the flag ends the read loop. The thread is then polled every 100 ms until it
		// finishes, so the handler is closed before the recorder is released and OnEndRecording
		// fires; an interrupt is only logged and polling goes on.
		m_IsRecording = false;
		if (m_AudioRecord != null) {
			if(null != m_RecordingThread)
			{
				while (m_RecordingThread.isAlive())
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, "Error : ", e);
					}
				}
			}
			// The recorder is released and cleared only when it reports an initialized state.
			if (m_AudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				m_AudioRecord.release();
				m_AudioRecord = null;
			}
			m_RecordingThread = null;
			if (m_AudioRecordCallback != null) {
				m_AudioRecordCallback.OnEndRecording(m_lLastElapsedTime);
			}
		}
		// A path whose file does not exist after stopping is cleared, so getRecordFileName then
		// returns null.
		if (null != m_FilePath) {
			File file = new File(m_FilePath);
			if (!file.exists()) {
				m_FilePath = null;
			}
		}
	}
}
