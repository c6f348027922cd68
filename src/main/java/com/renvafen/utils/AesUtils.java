/*
 * Decrypts a hex-encoded AES/ECB/PKCS7Padding ciphertext through the "BC" security provider and
 * returns the UTF-8 plaintext. The key is first fitted to 16 bytes. Any failure, such as a missing
 * provider, bad hex or bad padding, is printed and yields null.
 */
package com.renvafen.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @className AesUtils
 * @description AES解密
 */

public class AesUtils {

    public static String decrypt(String data, String key) {
        try {
            String cipherAlgorithm = "AES/ECB/PKCS7Padding";
            // 补位
            byte[] keyBytes = AesUtils.padKey(key);
            // 16进制转二进制
            byte[] dataBytes = AesUtils.hexToBytes(data);
            // 设置解密密钥
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(cipherAlgorithm, "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptData = cipher.doFinal(dataBytes);
            return new String(decryptData, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Copies the key's UTF-8 bytes into a zero-filled 16-byte array: a 5-byte key leaves bytes 5
     * to 15 at zero, and bytes past 16 are dropped, so the key is always 128 bits.
     */
    private static byte[] padKey(final String _key) throws Exception {
        byte[] keyLen16 = new byte[16];
        byte[] keyBytes = _key.getBytes("utf-8");
        int i = 0;
        while (i < keyBytes.length && i < keyLen16.length) {
            keyLen16[i] = keyBytes[i];
            i++;
        }
        return keyLen16;
    }

    /**
     * Decodes one hex digit at a time: "1f" gives high 1 and low 15, so 1 << 4 | 15 = 31. A
     * trailing odd character is ignored.
     */
    private static byte[] hexToBytes(String data) {
        int len = data.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len / 2; i++) {
            int high = Byte.decode("0x" + data.substring(i * 2, i * 2 + 1));
            int low = Byte.decode("0x" + data.substring(2 * i + 1, 2 * i + 2));
            result[i] = (byte) (high << 4 | low);
        }
        return result;
    }
}
