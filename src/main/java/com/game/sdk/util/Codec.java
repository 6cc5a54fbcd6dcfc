/*
 * Encodes request bodies for the SDK server: optional Base64 of the UTF-8 text without line
 * breaks, then optional gzip.
 */
package com.game.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * 与SDK服务器通信的编码: Base64 与 gzip
 */
public class Codec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the gzip trailer, which is why the bytes
        // are read only after the block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * @param de   是否编码
     * @param gzip 是否压缩
     */
    public static byte[] encodeBody(String content, boolean de, boolean gzip) {
        // Base64 is applied before gzip; with de and gzip both true, the Base64 text is
        // compressed, not the raw text.
        byte[] body = (de ? encode(content) : content).getBytes(StandardCharsets.UTF_8);
        return gzip ? compress(body) : body;
    }
}
