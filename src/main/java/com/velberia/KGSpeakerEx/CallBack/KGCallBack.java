package com.velberia.KGSpeakerEx.CallBack;

import engine.GameEngine;

/**
 * Messages from the recorder to the game engine that hosts it.
 */
public class KGCallBack {
	public static void KGSendMessage(String name, String value) {
		GameEngine.receiveMessage(name, value);
	}
}
