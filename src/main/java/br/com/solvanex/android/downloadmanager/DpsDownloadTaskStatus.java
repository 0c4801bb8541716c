/*
 * Lifecycle states of a download task; toString returns each state's capitalised display text.
 */
package br.com.solvanex.android.downloadmanager;

public enum DpsDownloadTaskStatus {
	UNKNOWN("Unknown"),
	DOWNLOADING("Downloading"),
	PAUSED("Paused"),
	SUCCEEDED("Succeeded"),
	FAILED("Failed"),
	CANCELLED("Cancelled");
	
	private final String _text;
	
	DpsDownloadTaskStatus(String text) {
		_text = text;
	}

	public String toString() { return _text; }     
}
