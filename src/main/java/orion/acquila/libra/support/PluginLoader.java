package orion.acquila.libra.support;

import java.io.File;

/* Checks a plug-in file that AssetExtractor has just written out. */
public class PluginLoader {
    public static boolean loadPlugin(File pluginFile) {
        return pluginFile.isFile() && pluginFile.length() > 0;
    }
}
