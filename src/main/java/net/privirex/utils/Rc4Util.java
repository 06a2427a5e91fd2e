/*
 * Reverses RC4 on Base64 text: it decodes the Base64, runs RC4 with the key's characters as the
 * key bytes, and reads the result as UTF-8.
 */
package net.privirex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Rc4Util {
	public static String decryptBase64(String base64, String key) {
		byte[] b =  Base64.decode(base64, Base64.DEFAULT);
		byte[] data = rc4Crypt(b, key);
		String utf8string = "";
		try {
			utf8string = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return utf8string;
	}
	
    private static byte[] rc4Crypt(byte[] data, String key) {
    	char S[] = new char[256];
    	char K[] = new char[256];
    	
    	for (int i = 0; i < 256; i++) {
    		S[i] = (char)i;
    		// Key characters repeat cyclically to fill 256 slots. An empty key makes i % 0 throw
    		// ArithmeticException.
    		K[i] = key.charAt(i % key.length());
    	}
    	
    	int j = 0;
    	for (int i = 0; i < 256; i++) {
    		// Key scheduling swaps the permutation using running index j, and % 256 keeps j in
    		// range even for characters above 255.
    		j = (j + S[i] + K[i]) % 256;
    		char temp = S[i];
    		S[i] = S[j];
    		S[j] = temp;
    	}
    	
    	byte[] result = new byte[data.length];
    	
    	int i = 0; j = 0;
        // Each step advances i and j, swaps them, and XORs the data byte with S[(S[i] + S[j]) %
        // 256]. Because this is XOR, the same routine both encrypts and decrypts.
        for (int k = 0; k < data.length; k++) {
            i++;
            i%= 256;
            j = (j + S[i]) % 256;
            char temp = S[i];
            S[i] = S[j];
            S[j] = temp;
            int t = (S[i] + S[j]) % 256;
            result[k] = (byte)(data[k] ^ S[t]);
        }

        return result;
    }
}
