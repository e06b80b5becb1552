package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * 录音回调
 */
public interface IAudioRecordCallback {
	void OnStartRecording();

	void OnEndRecording(long elapsedMs);

	// 1001 = the microphone could not start or read, 1002 = stopped before any audio arrived.
	void OnError(int code);
}
