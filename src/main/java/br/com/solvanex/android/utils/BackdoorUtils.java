package br.com.solvanex.android.utils;

import android.content.Context;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the developer override file, backdoor.properties in the app's external files directory
 * (where a developer or a test harness can place it). Each line "Key=value" replaces the bundled
 * application setting of the same key, e.g. "ConfigurationServiceUrl=http://host:port/config"
 * points the app at another server. Without the file, the bundled settings apply unchanged.
 */
@Singleton
public class BackdoorUtils {
    public static final String BACKDOOR_FILE_NAME = "backdoor.properties";

    private final Context _context;
    private volatile Map<String, String> _overrides = null;

    @Inject
    public BackdoorUtils(Context context) {
        _context = context;
    }

    /**
     * Where the override file is looked for.
     */
    public File getBackdoorFile() {
        File dir = _context.getExternalFilesDir(null);
        if (dir == null) {
            dir = _context.getFilesDir();
        }
        return new File(dir, BACKDOOR_FILE_NAME);
    }

    /**
     * Reads the override file again, so that a file placed while the app runs takes effect.
     */
    public synchronized void loadBackdoorFile() {
        Map<String, String> overrides = new HashMap<String, String>();
        File file = getBackdoorFile();
        if (file.isFile()) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
                for (String key : properties.stringPropertyNames()) {
                    overrides.put(key, properties.getProperty(key).trim());
                }
                DpsLog.i(DpsLogCategory.SETTINGS, "Loaded %d backdoor settings from %s", overrides.size(), file);
            }
            catch (IOException e) {
                DpsLog.e(DpsLogCategory.SETTINGS, e, "Failed to read the backdoor file %s", file);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        // Nothing left to do with the stream.
                    }
                }
            }
        }
        _overrides = Collections.unmodifiableMap(overrides);
    }

    /**
     * The overrides by settings key; read on first use.
     */
    public Map<String, String> getOverrides() {
        if (_overrides == null) {
            loadBackdoorFile();
        }
        return _overrides;
    }
}
