package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;

/**
 * 数据处理器接口: receives the recorded 16-bit PCM between Init and UnInit.
 */
public interface IDataHandler {
	boolean Init(int nModel, IAudioRecordCallback audioRecordCallback, String fileFullName);

	void PushData(byte[] buffer, int size);

	void UnInit();
}
