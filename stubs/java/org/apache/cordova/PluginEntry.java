// Stand-in for Apache Cordova's org.apache.cordova.PluginEntry (the served Cordova builds need androidx);
// only the members this app and the stand-in use.
package org.apache.cordova;

/**
 * One &lt;feature&gt; of res/xml/config.xml: the service name the page passes to cordova.exec and the
 * plug-in class that serves it.
 */
public class PluginEntry {

    public final String service;
    public final String pluginClass;
    /**
     * True to create the plug-in with the web view instead of at its first call.
     */
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
