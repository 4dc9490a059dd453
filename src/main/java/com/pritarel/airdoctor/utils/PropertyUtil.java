/*
 * Reads settings from a properties file in the app's assets, returning a caller-supplied default
 * when the file fails to open or parse or lacks the key.
 */
package com.pritarel.airdoctor.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {





    /**
     * 获取服务器地址
     */
    public static String getRemoteUrl(Context context) {
        // Each call reopens and reparses the asset; nothing is cached.
        return getPropertyValue(context, "app.properties", "appRemoteUrl", "http://apis.cloud-service.example:37218");
    }

    /**
     * 获取属性文件对象
     */
    public static Properties getProperties(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (Exception e) {
            // Any open or load failure yields null, which getPropertyValue maps to its default.
            properties = null;
        }
        return properties;
    }

    /**
     * 获取属性文件中的属性值
     */
    public static String getPropertyValue(Context context, String fileName, String key, String defaultValue) {
        Properties p = getProperties(context, fileName);
        if (p != null) {
            return p.getProperty(key, defaultValue);
        } else
            return defaultValue;
    }


}
