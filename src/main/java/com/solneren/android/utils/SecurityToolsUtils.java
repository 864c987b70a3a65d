/*
 * Wraps RSACoder and BaseCoder so callers deal only in strings. Outgoing text is turned into
 * bytes, encrypted with one RSA key and Base64-encoded. Incoming Base64 text is decoded, then
 * decrypted with the matching key. generateRSAKeys returns a fresh pair in a map keyed by the two
 * flag constants.
 */
package com.solneren.android.utils;

import java.util.HashMap;
import java.util.Map;

public class SecurityToolsUtils {
    /**
     * These flag values are the map keys that generateRSAKeys uses for the private and public
     * keys.
     */
    public static final int RSASECURITY_PRIVATEKEY_FLAG = 2;
    public static final int RSASECURITY_PUBLICKEY_FLAG = 1;

    public static Map<Integer, String> generateRSAKeys() throws Exception {
        Map<String, Object> keyMap = RSACoder.initKey();
        String publicKey = RSACoder.getPublicKey(keyMap);
        String privateKey = RSACoder.getPrivateKey(keyMap);
        Map<Integer, String> keys = new HashMap<Integer, String>();
        keys.put(Integer.valueOf(1), publicKey);
        keys.put(Integer.valueOf(2), privateKey);
        return keys;
    }

    public static String getEncodedDataByRSAPublicKey(String data, String publicKey) throws Exception {
        // getBytes and new String use the platform default charset, so both sides must share it
        // for the text to round-trip.
        byte[] inputData = data.getBytes();
        byte[] encodedData = RSACoder.encryptByPublicKey(inputData, publicKey);
        String afterEncodeDataStr = BaseCoder.encryptBASE64(encodedData);
        return afterEncodeDataStr;
    }

    public static String getDecodedDataByRSAPrivateKey(String data, String privateKey) throws Exception {
        byte[] inputData = BaseCoder.decryptBASE64(data);
        byte[] decodedData = RSACoder.decryptByPrivateKey(inputData, privateKey);
        String afterDecodeDataStr = new String(decodedData);
        return afterDecodeDataStr;
    }

    public static String getEncodedDataByRSAPrivateKey(String data, String privateKey) throws Exception {
        byte[] inputData = data.getBytes();
        byte[] encodedData = RSACoder.encryptByPrivateKey(inputData, privateKey);

        String afterEncodeDataStr = BaseCoder.encryptBASE64(encodedData);
        return afterEncodeDataStr;
    }

    public static String getDecodedDataByRSAPublicKey(String data, String publicKey) throws Exception {
        byte[] inputData = BaseCoder.decryptBASE64(data);
        byte[] decodedData = RSACoder.decryptByPublicKey(inputData, publicKey);

        // The loop scans back from the last byte to the last zero byte and keeps only the bytes
        // after it. For example, decoded bytes 00 02 41 00 48 69 stop at index 3 and give "Hi". An
        // empty array gives an empty string.
        int index = decodedData.length - 1;
        while(index > 0){
            if(decodedData[index] == 0){
                break;
            }
            index--;
        }

        String afterDecodeDataStr = new String(decodedData,index+1,decodedData.length -index - 1);
        return afterDecodeDataStr;
    }

    public static String getRSASignByPrivateKey(String data, String privateKey) throws Exception {
        // Unlike the encrypt methods, the input is Base64-decoded before signing, so data must
        // already be Base64 text.
        byte[] inputData = BaseCoder.decryptBASE64(data);
        String sign = RSACoder.sign(inputData, privateKey);
        return sign;
    }
}
