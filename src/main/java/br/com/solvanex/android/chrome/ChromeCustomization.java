package br.com.solvanex.android.chrome;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.FontUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The publisher's theme: styles for each kind of chrome (bars, menus, toasts, settings, ...) and
 * the visibility of the drawer and the HUD. The theme is the bundled asset chrome/theme.json:
 * <pre>
 * {"name": "...", "menuVisibility": "visible|hidden",
 *  "hudVisibility": {"phone": "default|alwaysShown|alwaysHidden", "tablet": "..."},
 *  "styles": {"navigationBar": {"backgroundColor": "#RRGGBB", "backgroundOpacity": 0.9,
 *                               "fontFace": "nickname", "fontSize": 18, ...}, ...}}
 * </pre>
 * Without the asset every style is absent and the platform look is kept.
 */
@Singleton
public class ChromeCustomization {

    public enum HudVisibility {
        DEFAULT,
        ALWAYS_SHOWN,
        ALWAYS_HIDDEN
    }

    static final String THEME_ASSET = "chrome/theme.json";

    private final Context _context;
    private final FontUtils _fontUtils;
    private volatile ChromeThemeDescriptor _theme = null;

    @Inject
    public ChromeCustomization(Context context, FontUtils fontUtils) {
        _context = context;
        _fontUtils = fontUtils;
    }

    /**
     * Loads the theme; called when the main activity starts, and on first use otherwise.
     */
    public synchronized void initStyles() {
        if (_theme != null) {
            return;
        }
        ChromeThemeDescriptor theme = new ChromeThemeDescriptor();
        theme.styles = new HashMap<String, ChromeStyleDescriptor>();
        InputStream in = null;
        try {
            in = _context.getAssets().open(THEME_ASSET);
            parseTheme(new ObjectMapper().readTree(in), theme);
        }
        catch (FileNotFoundException e) {
            DpsLog.i(DpsLogCategory.CHROME_CUSTOMIZATION, "No theme bundled; using the default look");
        }
        catch (IOException e) {
            DpsLog.e(DpsLogCategory.CHROME_CUSTOMIZATION, e, "Failed to read the theme");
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
        _theme = theme;
    }

    private ChromeThemeDescriptor getTheme() {
        if (_theme == null) {
            initStyles();
        }
        return _theme;
    }

    private static void parseTheme(JsonNode root, ChromeThemeDescriptor theme) {
        theme.name = root.path("name").asText(null);
        theme.menuVisibility = root.path("menuVisibility").asText(null);
        theme.signInVisibility = root.path("signInVisibility").asText(null);
        JsonNode hud = root.path("hudVisibility");
        if (hud.isObject()) {
            theme.hudVisibility = new HashMap<String, String>();
            for (Iterator<Map.Entry<String, JsonNode>> it = hud.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                theme.hudVisibility.put(entry.getKey(), entry.getValue().asText());
            }
        }
        JsonNode styles = root.path("styles");
        for (Iterator<Map.Entry<String, JsonNode>> it = styles.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            theme.styles.put(entry.getKey(), parseStyle(entry.getValue()));
        }
    }

    private static ChromeStyleDescriptor parseStyle(JsonNode node) {
        ChromeStyleDescriptor style = new ChromeStyleDescriptor();
        style.backgroundColor = parseColor(node, "backgroundColor");
        style.primaryColor = parseColor(node, "primaryColor");
        style.secondaryColor = parseColor(node, "secondaryColor");
        style.fontColor = parseColor(node, "fontColor");
        style.fontColorHighlighted = parseColor(node, "fontColorHighlighted");
        style.hyperlinkFontColor = parseColor(node, "hyperlinkFontColor");
        style.backgroundOpacity = parseFloat(node, "backgroundOpacity");
        style.primaryOpacity = parseFloat(node, "primaryOpacity");
        style.secondaryOpacity = parseFloat(node, "secondaryOpacity");
        style.fontOpacityHighlighted = parseFloat(node, "fontOpacityHighlighted");
        style.fontFace = node.path("fontFace").asText(null);
        style.fontFaceHighlighted = node.path("fontFaceHighlighted").asText(null);
        style.hyperlinkFontFace = node.path("hyperlinkFontFace").asText(null);
        JsonNode fontSize = node.get("fontSize");
        style.fontSize = fontSize != null && fontSize.isNumber() ? Integer.valueOf(fontSize.asInt()) : null;
        return style;
    }

    /**
     * "#RRGGBB" or "#AARRGGBB"; anything else counts as absent.
     */
    private static Integer parseColor(JsonNode node, String field) {
        JsonNode value = node.get(field);
        if (value == null || !value.isTextual()) {
            return null;
        }
        try {
            return android.graphics.Color.parseColor(value.asText().trim());
        }
        catch (IllegalArgumentException e) {
            DpsLog.w(DpsLogCategory.CHROME_CUSTOMIZATION, "Ignoring colour %s=%s", field, value.asText());
            return null;
        }
    }

    private static Float parseFloat(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value != null && value.isNumber() ? Float.valueOf((float) value.asDouble()) : null;
    }

    /**
     * The style for a kind of chrome, or null when the theme does not style it.
     */
    public ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType type) {
        return getTheme().styles.get(type.toString());
    }

    /**
     * Applies the style of the given kind to each view; views passed as null are skipped.
     */
    public void registerViews(ChromeViewType type, ChromeView... views) {
        ChromeStyleDescriptor style = getStyleDescriptorFor(type);
        if (style == null || views == null) {
            return;
        }
        for (ChromeView view : views) {
            if (view != null) {
                view.setCustomStyle(style, _fontUtils);
            }
        }
    }

    /**
     * Gives a plain view the style's background colour and opacity.
     */
    public void registerGenericView(ChromeViewType type, View view) {
        ChromeStyleDescriptor style = getStyleDescriptorFor(type);
        if (style == null || view == null) {
            return;
        }
        if (style.backgroundColor != null) {
            view.setBackground(new ColorDrawable(style.backgroundColor));
        }
        if (style.backgroundOpacity != null) {
            view.setAlpha(style.backgroundOpacity);
        }
    }

    /**
     * The drawable tinted with the style's background colour (useBackgroundColor) or its primary
     * colour; null when the style or that colour is absent, so callers keep their default.
     */
    public Drawable getCustomDrawable(ChromeViewType type, int drawableRes, boolean useBackgroundColor) {
        ChromeStyleDescriptor style = getStyleDescriptorFor(type);
        if (style == null) {
            return null;
        }
        Integer color = useBackgroundColor ? style.backgroundColor : style.primaryColor;
        if (color == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(_context, drawableRes);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public FontUtils getFontUtils() {
        return _fontUtils;
    }

    public boolean shouldHideDrawer() {
        return "hidden".equalsIgnoreCase(getTheme().menuVisibility);
    }

    /**
     * The HUD behaviour for this device class ("phone" or "tablet" in the theme).
     */
    public HudVisibility getHudVisibility() {
        Map<String, String> hud = getTheme().hudVisibility;
        String value = hud != null ? hud.get(MainApplication.isTablet() ? "tablet" : "phone") : null;
        if ("alwaysShown".equalsIgnoreCase(value)) {
            return HudVisibility.ALWAYS_SHOWN;
        }
        if ("alwaysHidden".equalsIgnoreCase(value)) {
            return HudVisibility.ALWAYS_HIDDEN;
        }
        return HudVisibility.DEFAULT;
    }
}
