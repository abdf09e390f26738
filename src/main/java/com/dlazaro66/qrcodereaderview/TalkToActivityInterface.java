package com.dlazaro66.qrcodereaderview;

/**
 * Interface to communicate the QRCodeReaderView with the activity
 */
public interface TalkToActivityInterface {
	/**
	 * Passes a text message from the reader view to the activity.
	 */
	public void message(String message);
}
