/*
 * Reads conf/mq-backup.properties once, when the class is first used, and serves its values by
 * key.
 */
package cn.dalbelia.mq.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesUtils {
    private PropertiesUtils() {
        throw new UnsupportedOperationException();
    }

    private static final Properties PROPERTIES = new Properties();

    // 相对于当前工作目录
    private static final String CONFDIR = "conf";

    private static final String PROPERTIES_FILE_NAME = "mq-backup.properties";

    static {
        try {
            // A failure here is only printed, so any key that was not loaded later reads as null.
            PROPERTIES.load(new BufferedInputStream(new FileInputStream(CONFDIR + File.separator + PROPERTIES_FILE_NAME)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a key absent from the file.
     */
    public static String getConfig(String key) {
        return PROPERTIES.getProperty(key);
    }

}
