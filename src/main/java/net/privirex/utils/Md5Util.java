/*
 * Computes MD5 digests as 32-character lowercase hex strings. It uses one MessageDigest shared by
 * all calls and created once in the static block.
 */
package net.privirex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Indexed by a nibble value, 0 to 15.
     */
    protected static char HEX_DIGITS[] = {
    	'0', '1', '2', '3', '4', '5', '6', '7',
    	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    protected static MessageDigest digest      = null;

    static {
        try {
            // If MD5 is unavailable, digest stays null and every md5 call fails with a
            // NullPointerException.
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException nsae) {
            System.err.println(Md5Util.class.getName()
                + "初始化失败，MessageDigest不支持MD5Util");
            nsae.printStackTrace();
        }
    }
    
    public static String md5(String val) {
    	// The string is encoded with the platform default charset.
    	return md5(val.getBytes());
    }
    
    public static String md5(byte[] bytes) {
    	digest.update(bytes);
    	// digest() also resets the shared digest, so the next call starts from an empty state.
    	return bytesToHex(digest.digest());
    }
    
    private static String toHexString(byte[] b, int off, int len) {
    	StringBuffer buf = new StringBuffer(len * 2);
    	for (int i = off; i < off + len; i++) {
    		appendHexByte(b[i], buf);
    	}
    	return buf.toString();
    }
    
    private static void appendHexByte(byte b, StringBuffer buf) {
    	// Masking removes sign extension, so byte -81 (0xAF) becomes indices 10 and 15, giving
    	// "af".
    	char left = HEX_DIGITS[(b & 0xf0) >> 4];
    	char right = HEX_DIGITS[b & 0x0f];
    	buf.append(left);
    	buf.append(right);
    }
    
    private static String bytesToHex(byte[] bytes) {
    	return toHexString(bytes, 0, bytes.length);
    }
}
