/*
 * Plug-in modules that cordova.js loads (paths relative to it). The app serves each listed file
 * from assets/www and reads this list line by line: keep every "file" entry on a line of its own,
 * first in its object and ending with a comma.
 */
window.cordova.pluginModules = [
    {
        "file": "plugins/cqm/cqm.js",
        "id": "cqm"
    }
];
