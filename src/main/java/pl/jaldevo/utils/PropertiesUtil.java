/*
 * Lazily loads the build settings on the first call and answers later calls from memory. Access is
 * synchronized, so threads share one load.
 */
package pl.jaldevo.utils;

import com.jalvito.util.IOUtil;
import com.jalvito.util.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import pl.jaldevo.App;

/**
 * Settings of this build, read once from assets/config.properties. An absent key reads as "".
 */
public class PropertiesUtil {

    private static final String FILE_NAME = "config.properties";
    private static Properties properties;

    public static synchronized String readProperty(String key) {
        // A failed load returns "" and leaves the cache null, so the next call tries the asset
        // again.
        if (properties == null) {
            InputStream is = null;
            try {
                is = App.getContext().getAssets().open(FILE_NAME);
                Properties loaded = new Properties();
                loaded.load(new InputStreamReader(is, "UTF-8"));
                // The field is set only after load succeeds, so a half-read file is never cached.
                properties = loaded;
            } catch (Exception e) {
                LogUtil.logE(e);
                return "";
            } finally {
                IOUtil.close(is);
            }
        }
        return properties.getProperty(key, "");
    }
}
