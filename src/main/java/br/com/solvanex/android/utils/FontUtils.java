package br.com.solvanex.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loaded typefaces are cached statically for all instances; the nickname mapping belongs to each
 * instance.
 */
@Singleton
public class FontUtils {

    private static String FONT_MANIFEST_PATH = "fonts/font-manifest.json";
    private static String FONT_FOLDER = "fonts/";
    private static String FILE_NAME_KEY = "fileName";
    private static String FONTS_KEY = "fonts";
    private static Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

    /**
     * A static Hashtable storing all the Typeface of the loaded fonts.
     */
    private static Hashtable<String, Typeface> _fontCache = new Hashtable<>();

    private boolean _initialized;
    /**
     * Internal dictionary for given font nicknames and their filenames.
     */
    private Map<String, String> _fontMapping;

    @Inject
    public FontUtils ()
    {
        _initialized = false;
        _fontMapping = new HashMap<>();
    }

    /**
     * Attempts to retrieve a Typeface object and cache it
     * @param name the name of the font to load
     * @param context the Context to use when creating the Typeface from the asset
     * @return the Typeface stored in the cache, or null if it could not be loaded
     */
    public static Typeface getTypefaceFromCache(String name, Context context) {
        // The name is an asset path. A failed load returns null and is not cached, so the next
        // call retries it.
        Typeface tempFont;
        tempFont = _fontCache.get(name);
        if (tempFont == null) {
            try {
                tempFont = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            _fontCache.put(name, tempFont);
        }
        return tempFont;
    }

    /**
     * Gets the Typeface object corresponding to the font_nickname in the font mapping, which is a dictionary
     * mapping font nicknames to filenames of the font. If the nickname is null or not found in the
     * mapping, the default typeface is returned.
     * @param font_nickname The font nickname (defined by the style sheets), that needs to be converted
     *                      to an appropriate Typeface resource.
     * @return the Typeface stored in the cache, or null if the font file could not be loaded.
     */
    public Typeface getFontFace(String font_nickname) {

        // A null nickname returns the default font before the manifest is ever read.
        if (font_nickname == null) {
            return DEFAULT_TYPEFACE;
        }

        // The flag is set even if reading the manifest failed. The mapping then stays empty and
        // every nickname gets the default font.
        if (!_initialized) {
            buildFontMap();
            _initialized = true;
        }

        // Keys are lowercased on both sides, so nickname lookup ignores case.
        String fontName = _fontMapping.get(font_nickname.toLowerCase());
        Typeface face;

        if (fontName == null) {
            face = DEFAULT_TYPEFACE;
        } else {
            // The application context is used so that cached typefaces do not hold on to an
            // activity.
            Context mainApplication = MainApplication.getAppContext();
            face = getTypefaceFromCache(fontName, mainApplication);
        }

        return face;
    }



    /**
     * The font aliases used by our style sheets are not necessarily descriptive enough to
     * convey the name of the font that is represented.
     * The font-manifest file in assets defines the mapping between the font alias, and the
     * actual font filename. We use this function to build that mapping during runtime.
     */
    private void buildFontMap() {
        try {
            // Open up the font-manifest file into a JSON object
            Context app = MainApplication.getAppContext();
            AssetManager am = app.getAssets();
            InputStream fontManifest = am.open(FONT_MANIFEST_PATH);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(fontManifest);
            JsonNode data = root.get(FONTS_KEY);

            for(Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext();) {

                // Get the key and node from the "fonts" object
                Map.Entry<String, JsonNode> entry = it.next();
                String fontKey = entry.getKey();
                JsonNode fontData = entry.getValue();

                // Put the node value to the dictionary
                String oldFilePath = fontData.path(FILE_NAME_KEY).textValue();
                // Example: "Regular.ttf" becomes "fonts/Regular.ttf", an asset path for
                // getTypefaceFromCache.
                String newFilePath = FONT_FOLDER + oldFilePath;
                // Keys that differ only by case collapse into one entry, and the last one read
                // wins.
                _fontMapping.put(fontKey.toLowerCase(), newFilePath);
            }

        } catch (IOException e) {
            DpsLog.i(DpsLogCategory.SETTINGS, "Something went wrong when reading the fontManifest file: %s", e.getStackTrace());
        }
    }
}
