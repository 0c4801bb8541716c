/*
 * Lets a tester type a URL and start or cancel a download through the injected download manager,
 * then shows the task's reports as text. The fragment is its own IDpsDownloadTaskResponse, so the
 * manager reports start, progress and outcome back to it. Every report goes through showStatus,
 * which posts the text to the UI thread. Only the most recently started task is kept in _task, and
 * the cancel button acts on that one.
 */
package br.com.solvanex.android.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.downloadmanager.DpsDownloadTaskStatus;
import br.com.solvanex.android.downloadmanager.IDpsDownloadTaskResponse;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

/**
 * Manual test of the download manager: downloads the entered URL into the app's cache directory
 * and shows the progress and the outcome.
 */
public class TestDpsDownloadTaskFragment extends Fragment implements IDpsDownloadTaskResponse {

    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DpsDownloadManager _downloadManager;

    private EditText _urlView = null;
    private TextView _statusView = null;
    private DpsDownloadTask _task = null;

    public TestDpsDownloadTaskFragment() {
        // Injection runs in the constructor, so _threadUtils and _downloadManager are set before
        // any view or callback uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_download, container, false);
        _urlView = (EditText) view.findViewById(R.id.test_download_url);
        _statusView = (TextView) view.findViewById(R.id.test_download_status);
        Button startButton = (Button) view.findViewById(R.id.test_download_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.test_download_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first start, or when createDownload returned null, there is nothing
                // to cancel.
                if (_task != null) {
                    _task.cancel();
                }
            }
        });
        return view;
    }

    private void startDownload() {
        URL url;
        try {
            // Surrounding spaces are dropped before parsing; an empty field or text without a
            // known protocol ends in the bad-URL message.
            url = new URL(_urlView.getText().toString().trim());
        }
        catch (MalformedURLException e) {
            showStatus(getString(R.string.test_download_bad_url));
            return;
        }
        File dir = new File(getActivity().getCacheDir(), "testDownload");
        String name = new File(url.getPath()).getName();
        if (name.isEmpty()) {
            name = "download";
        }
        // Each start replaces _task, so the cancel button then reaches only the newest task.
        _task = _downloadManager.createDownload(url, new File(dir, name + ".tmp"), new File(dir, name),
                null, null, null, null, false, this);
        if (_task != null) {
            _task.start();
        }
    }

    private void showStatus(final String status) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post can run before onCreateView has set _statusView, and the text is then
                // dropped.
                if (_statusView != null) {
                    _statusView.setText(status);
                }
            }
        });
    }

    @Override
    public void onTaskStarted(DpsDownloadTask task) {
        showStatus(DpsDownloadTaskStatus.DOWNLOADING.toString());
    }

    @Override
    public void onTaskProgress(DpsDownloadTask task, long totalBytesRead, long totalBytesExpected) {
        showStatus(DpsDownloadTaskStatus.DOWNLOADING + ": " + totalBytesRead + " / " + totalBytesExpected);
    }

    @Override
    public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable e) {
        // With an error, its message follows the status; without one, the status is followed by
        // the target file path.
        showStatus(e != null ? status + ": " + e.getMessage() : status + ": " + task.getDownloadToFile());
        // The task is released in the same callback that reports its outcome.
        task.release();
    }
}
