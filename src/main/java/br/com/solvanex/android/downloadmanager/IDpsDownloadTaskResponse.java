/*
 * Callbacks a DpsDownloadTask relays: start and progress only while downloading, done on every
 * finish.
 */
package br.com.solvanex.android.downloadmanager;

public interface IDpsDownloadTaskResponse {
	void onTaskStarted(DpsDownloadTask task);
	void onTaskProgress(DpsDownloadTask task, long cTotalBytesRead, long cTotalBytesExpected);
	void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable e);
}
