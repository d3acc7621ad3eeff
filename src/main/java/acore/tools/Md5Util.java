/*
 * Hex and MD5 helpers. byteArrayToHexString is the shared formatter that turns digest bytes into
 * lowercase hex; the string, Base64 and file methods each hash their input with MD5 and pass the
 * result through it. hexStringtoByteArray maps hex text back to bytes. Failures inside the try
 * blocks give different results: null for the string and Base64 variants, an empty string for the
 * file variant.
 */
package acore.tools;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5加密
 */
public class Md5Util {

    /**
     * Each byte becomes exactly two characters, so a 16-byte MD5 digest gives 32. Negative bytes
     * are first lifted into 0..255: -1 becomes 255, split into 15 and 15, giving "ff"; 10 splits
     * into 0 and 10, giving "0a".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int unsignedByte = bytes[i];
            if (unsignedByte < 0){
                unsignedByte = 256 + unsignedByte;
            }
            int highDigit = unsignedByte / 16;
            int lowDigit = unsignedByte % 16;
            resultSb.append(hexDigits[highDigit] + hexDigits[lowDigit]);
        }
        return resultSb.toString();
    }

    /**
     * Indexed by a nibble value from 0 to 15, with lowercase letters.
     */
    private final static String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String encode(String origin) {
        String resultString = null;
        try {
            // A null origin makes this copy throw; the empty catch swallows it, so the method
            // returns null.
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = byteArrayToHexString(md.digest(resultString.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
        }
        return resultString;
    }

    /**
     * MD5加密
     * @param base64String Base64格式的String值
     * @return String值
     */
    public static String encodeBase64String(String base64String){

        // Decoding runs outside the try, so its exceptions reach the caller instead of producing
        // null.
        byte[] bytes = Base64.decode(base64String , Base64.DEFAULT);
        try {
            return byteArrayToHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 将16进制String串转换为byte数组
     * @param hexString 16进制String串
     * @return byte数组
     */
    public static byte[] hexStringtoByteArray(String hexString){
        // Odd-length input returns null, and an empty string gives an empty array.
        if(hexString.length() % 2 != 0)
            return null;
        byte[] result = new byte[hexString.length() / 2];
        for(int i = 0; i < hexString.length() - 1; i += 2){
            char highDigit = hexString.charAt(i);
            char lowDigit = hexString.charAt(i + 1);
            highDigit = Character.toLowerCase(highDigit);
            lowDigit = Character.toLowerCase(lowDigit);
            // Characters are not validated: only 0-9 and a-f (after lowercasing) map into 0..15.
            int highValue = highDigit > '9' ? highDigit - 'a' + 10 : highDigit - '0';
            int lowValue = lowDigit > '9' ? lowDigit - 'a' + 10 : lowDigit - '0';
            int value = (highValue << 4) + lowValue;
            // Moves 128..255 into the signed byte range; for example "ff" gives 255 and stores -1.
            if(value > 0x7F) value -= 0x100;
            result[i / 2] = (byte)value;
        }
        return result;
    }

    /**
     * 计算文件的 MD5 值
     * @param file 要计算 MD5 值的文件
     * @return md5 串
     */
    public static String encode(File file) {
        // A null file, or any read or digest failure, yields an empty string.
        if(file==null) return "";
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Reads 1024-byte chunks and feeds only the bytes actually read into the digest.
            while ((length = fis.read(buffer)) > 0) {
                md.update(buffer, 0, length);
            }
            return byteArrayToHexString(md.digest());
        } catch (Exception ex) {

        }  finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception ex) {}
        }
        return "";
    }
}
