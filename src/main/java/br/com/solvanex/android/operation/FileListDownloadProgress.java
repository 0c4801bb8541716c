package br.com.solvanex.android.operation;

/**
 * Byte progress of a set of file downloads. Buckets add the totals of several children together.
 */
public class FileListDownloadProgress implements OperationProgress {
    private long _currentProgress = 0;
    private long _maxProgress;

    public FileListDownloadProgress(int maxProgress) {
        _maxProgress = maxProgress;
    }

    @Override
    public synchronized long getCurrentProgress() {
        return _currentProgress;
    }

    @Override
    public synchronized long getMaxProgress() {
        return _maxProgress;
    }

    /**
     * 0 to 1; 0 while the maximum is unknown.
     */
    @Override
    public synchronized double getProgressPercent() {
        if (_maxProgress <= 0) {
            return 0;
        }
        return Math.min(1.0, (double) _currentProgress / _maxProgress);
    }

    public synchronized void addCurrentProgress(long bytes) {
        _currentProgress += bytes;
    }

    public synchronized void addMaxProgress(long bytes) {
        _maxProgress += bytes;
    }
}
