/*
 * Encrypts text with AES under a caller-supplied key and returns it as Base64 text.
 */
package com.alrira.niangao.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密，服务端用同一个key解密
 */
public class AesUtil {

    /**
     * AES/ECB/PKCS5Padding，key为16个字符。结果是Base64.DEFAULT文本，末尾带换行，调用方自行去掉。
     * 加密出错时返回null。
     */
    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes become the AES key, so 16 ASCII characters give AES-128; any
            // other byte length, such as 16 Chinese characters (48 bytes), makes init throw.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
