/*
 * Converts between byte arrays and lowercase hexadecimal strings, two characters per byte.
 */
package com.weltara.sdk.tools;

import android.annotation.SuppressLint;

public class HEX {

	@SuppressLint("DefaultLocale")
	public static String byte2Hex(byte[] packet) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < packet.length; i++) {
				// Masking with 0xFF makes the byte unsigned: byte -1 becomes 255, "ff"; byte 10
				// gives "a", which is padded to "0a".
				String hex = Integer.toHexString(packet[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				buffer.append(hex.toLowerCase());
			}
		} catch (Throwable e) {
			
		}

		return buffer.toString();
	}

	public static byte[] hex2Byte(String msgHexStr) {
		byte[] response = null;
		int length;
		try {
			// An odd-length string drops its last character, so "abc" yields one byte; a null
			// string returns null.
			length = msgHexStr.length() / 2;
			response = new byte[length];
		} catch (Throwable e) {
			return null;
		}
		// On a malformed pair, stop and return what has been parsed so far
		for (int i = 0; i < length; i++) {
			try {
				String top = msgHexStr.substring(i * 2, i * 2 + 1);
				String low = msgHexStr.substring(i * 2 + 1, i * 2 + 2);
				// "ff" decodes to 255, which the cast stores as -1; after a break, the slots not
				// yet parsed remain zero.
				int value = Integer.decode("0x" + top + low);
				response[i] = (byte) value;
			} catch (Throwable e) {
				break;
			}
		}
		return response;
	}
}
