package com.velberia.KGSpeakerEx.Module.XF;

public class KGXF {
	// Set by the recorder when the microphone takes over 5 seconds to start (a virtual phone).
	public static boolean m_isVPhone = false;
}
