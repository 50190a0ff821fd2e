/*
 * Maps an integer id to one of ten 20-char strings stored back to back in MESSAGE, decoding the
 * chosen slice on each call and interning the result.
 */
package com.lordatra.smi.session;

/**
 * Decoder class for managing encoded string data.
 */
public final class StringDecoder {

	private static char XOR_VALUE = 32936;
	private static int ENTER = 1519;

	private static long XOR_MULTIPLIER = -2416366340476207137L;
	private static char[] MESSAGE = new char[200];
	private static int guardValue = 1;
	private static int guardIndex;

	/**
	 * Ids 1 through 9 select the slices at offsets 0 to 160 in steps of 20. Any other id,
	 * including 0 and negatives, falls through to the last slice at offset 180.
	 */
	public static String getString(int stringId) {
		String result;
		switch (stringId) {
		case 1:
			result = decodeChunk(0, 20, (char)837);
			guardIndex = (guardValue + 121) % 128;
			break;
		case 2:
			result = decodeChunk(20, 20, (char)40264);
			break;
		case 3:
			result = decodeChunk(40, 20, (char)0);
			break;
		case 4:
			result = decodeChunk(60, 20, (char)20669);
			guardIndex = (guardValue + 35) % 128;
			// calling through a null reference fails on purpose when the guard is even
			if (guardIndex % 2 == 0) {
				((StringDecoder) null).baseHashCode();
			}
			break;
		case 5:
			result = decodeChunk(80, 20, (char)10207);
			guardIndex = (guardValue + 41) % 128;
			break;
		case 6:
			result = decodeChunk(100, 20, (char)0);
			break;
		case 7:
			result = decodeChunk(120, 20, XOR_VALUE);
			break;
		case 8:
			result = decodeChunk(140, 20, (char)0);
			break;
		case 9:
			result = decodeChunk(160, 20, (char)ENTER);
			break;
		default:
			result = decodeChunk(180, 20, (char)0);
		}
		return result.intern();
	}

	/**
	 * Each char at position i is XORed with i times XOR_MULTIPLIER and with mask, and only the low
	 * 16 bits are kept. A zero mask leaves just the position term, and start plus length must stay
	 * within the 200 chars of MESSAGE.
	 */
	private static String decodeChunk(int start, int length, char mask) {

		char[] chars = new char[length];
		guardIndex = (guardValue + 45) % 128;
		for (int i = 0; i < length; i++) {
			guardIndex = (guardValue + 109) % 128;
			int encodedChar = MESSAGE[(start + i)];
			chars[i] = (char) (encodedChar ^ i * XOR_MULTIPLIER ^ mask);
		}
		return new String(chars);
	}

	private int baseHashCode() {
		return super.hashCode();
	}
}
