package br.com.solvanex.android.webview;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsPluginJSInterceptor {

    /**
     * These fields are static and shared by every instance. _fileEntryMatcher is reused across lines and only
     * used inside initialize.
     */
    private static List<String> _pluginJSList = new ArrayList<>();
    private final static Pattern _fileEntryPattern = Pattern.compile("\"file\": ");
    private final static Matcher _fileEntryMatcher = _fileEntryPattern.matcher("");
    private final static AtomicBoolean _initialized = new AtomicBoolean(false);

    @Inject
    public DpsPluginJSInterceptor() {
    }

    /**
     * Example: a request path ending in plugins/x/a.js matches the entry plugins/x/a.js and yields
     * www/plugins/x/a.js. Because this is a plain suffix test, the earliest matching entry in list
     * order wins.
     */
    public String getPluginJSAssetPath(String requestPath) {
        initialize();

        for (String filename : _pluginJSList) {
            if (requestPath.endsWith(filename)) {
                return "www/" + filename;
            }
        }

        return null;
    }

    /**
     * The flag is set before reading, so a failed read is never retried. The list then keeps
     * whatever was added before the failure, which always includes the two core scripts.
     */
    private synchronized void initialize() {

        if (!_initialized.getAndSet(true)) {

            InputStream is = null;
            try {

                _pluginJSList.add("cordova.js");
                _pluginJSList.add("cordova_plugins.js");

                is = MainApplication.getAppContext().getAssets().open("www/cordova_plugins.js");

                if (is != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        _fileEntryMatcher.reset(line);
                        if (_fileEntryMatcher.find()) {
                            //assumption: cordova_plugins.js maintains its format with strict spacing rules.  ex: "file": "file.js",  (update assumptions if breaks).
                            //  there should be no backslashes as this is a manifest file.
                            String jsFile = line.substring(_fileEntryMatcher.end() + 1, line.length() - 2);
                            _pluginJSList.add(jsFile);
                        }
                    }
                }

            } catch (IOException e) {
                // The error is logged and swallowed, and lookups continue against the partial
                // list.
                DpsLog.e(DpsLogCategory.PLUGIN, "cordova_plugins.js could not be read");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PLUGIN, e, "InputStream for cordova_pluins.js could not be closed");
                    }
                }
            }
        }
    }
}
