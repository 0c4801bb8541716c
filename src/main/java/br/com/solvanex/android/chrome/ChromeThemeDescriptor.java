/*
 * Plain data holder for a theme: a name, style descriptors by name, per-view string maps and
 * visibility settings, with no logic.
 */
package br.com.solvanex.android.chrome;

import java.util.Map;

public class ChromeThemeDescriptor {

    public String name;
    public Map<String, ChromeStyleDescriptor> styles;
    public Map<String, Map<String, String>> views;
    public String menuVisibility;
    public String signInVisibility;
    public Map<String, String> hudVisibility;
    public Object pinchZoom;

}
