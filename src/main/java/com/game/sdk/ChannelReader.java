/*
 * Reads one entry of the installed package, opened as a zip archive from the application's
 * sourceDir, and returns it as trimmed UTF-8 text.
 */
package com.game.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从安装包中读取渠道
 */
public class ChannelReader {

    /**
     * @return 安装包中该条目的文本, 没有时为空串
     */
    public static String readChannel(Context ctx, String name) {
        try (ZipFile apk = new ZipFile(ctx.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(name);
            // Trimming turns an entry holding " c42\n" into "c42".
            return entry == null ? "" : new String(apk.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Any exception, such as an unreadable archive, gives the same empty string as a
            // missing entry.
            return "";
        }
    }
}
