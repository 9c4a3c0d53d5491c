/*
 * Loads conf/log4j.properties from the current working directory, makes the rbmq appender's log
 * file path absolute, and passes the result to log4j, so logging is configured only after init is
 * called.
 */
package cn.dalbelia.mq.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class LogUtils {
    private LogUtils() {
        throw new UnsupportedOperationException();
    }

    private static final Properties PROPERTIES = new Properties();

    // 相对于当前工作目录
    private static final String CONFDIR = "conf";

    private static final String PROPERTIES_FILE_NAME = "log4j.properties";

    public static void init() {
        try {
            // If the file is missing or unreadable, the error is only printed and log4j is left
            // unconfigured by this call.
            PROPERTIES.load(new FileInputStream(CONFDIR + File.separator + PROPERTIES_FILE_NAME));
            String logFile = PROPERTIES.getProperty("log4j.appender.rbmq.File");
            // Resolves a relative path against the working directory, e.g. logs/mq.log run from
            // /opt/app becomes /opt/app/logs/mq.log.
            PROPERTIES.setProperty("log4j.appender.rbmq.File", new File(logFile).getAbsolutePath());
            PropertyConfigurator.configure(PROPERTIES);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
