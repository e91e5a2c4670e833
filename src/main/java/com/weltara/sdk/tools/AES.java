/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, using a caller-supplied key and one
 * shared IV array for both directions. Input that is not a whole number of blocks is zero-padded
 * by encrypt and tagged with one trailing length byte, which decrypt reads back. Any failure
 * yields null rather than an exception.
 */
package com.weltara.sdk.tools;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
     * Used by both encrypt and decrypt, so CBC chaining lines up only when both sides use this
     * same array.
     */
    private static final byte[] IV = new byte[16];

    public static byte[] encrypt(byte[] clearBytes, byte[] keyBytes) {
    	byte[] cipher = null;
    	try {
    		Cipher enCipher  = Cipher.getInstance("AES/CBC/NoPadding");
    		enCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),new IvParameterSpec(IV));
    		final int budge =  enCipher.getBlockSize();
    		if(0 == (clearBytes.length % budge)) {
    			cipher = enCipher.doFinal(clearBytes);
    		} else {
    			// Zero-pad to a full block and append the pad length as a trailing byte
    			final int scale = (clearBytes.length / budge + 1) * budge;
    			// Example: 20 input bytes give a scale of 32 and a 33-byte array; the first 32
    			// bytes are encrypted in place and the last byte holds 12.
    			final byte[] temp = new byte[scale + 1];
    			System.arraycopy(clearBytes, 0, temp, 0, clearBytes.length);
    			enCipher.doFinal(temp, 0, scale, temp, 0);
    			temp[scale] = (byte)(scale - clearBytes.length);
    			
    			cipher = temp;
    		}
    	} catch(Throwable e) {
    		cipher = null;
    	}
    	return cipher;
    }
    
    
    public static byte[] decrypt(byte[] cipher, byte[] keyBytes) {
    	
    	byte[] clearBytes = null;
    	
    	try {
    		Cipher deCipher  = Cipher.getInstance("AES/CBC/NoPadding");
    		deCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),new IvParameterSpec(IV));
    		final int budge =  deCipher.getBlockSize();
    		// Padded output is a block multiple plus one byte, so it never passes this test and
    		// always takes the else branch.
    		if(0 == (cipher.length % budge)) {
    			clearBytes = deCipher.doFinal(cipher);
    		} else {
    			// The trailing byte is the pad length that encrypt appended
    			final byte[] padded = new byte[cipher.length - 1];
    			deCipher.doFinal(cipher, 0, padded.length, padded, 0);
    			// Continuing the example: 33 bytes decrypt to 32, and cipher[32] of 12 trims them
    			// back to 20.
    			clearBytes = Arrays.copyOf(padded, padded.length - cipher[padded.length]);
    		}
    	} catch(Throwable e) {
    		clearBytes = null;
    	}
    	return clearBytes;
    }
}
