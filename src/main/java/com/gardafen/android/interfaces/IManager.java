/*
 * Lifecycle hooks a manager implements: onInit to set up its state before use, and onExit on exit.
 */
package com.gardafen.android.interfaces;

public interface IManager {
	public void onInit();
	public void onExit();
}
