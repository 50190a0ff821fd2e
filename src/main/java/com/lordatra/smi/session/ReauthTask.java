/*
 * A TimerTask that, each time it runs, builds and interns a few strings with unscramble and then
 * asks SmiIntentService to send a re-authentication event if a Context was supplied. The static
 * guardIndex and guardValue counters are shared by every instance; run and unscramble each
 * recompute one from the other modulo 128.
 */
package com.lordatra.smi.session;

import android.content.Context;

import com.lordatra.smi.SmiIntentService;

import java.util.TimerTask;

public final class ReauthTask extends TimerTask {
	private Context context;
	private static int offset = 137;
	private static int guardIndex = 1;
	private static int guardValue;
	
	public ReauthTask(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the first length chars of start, adds repCount and subtracts offset from each, rotates
	 * the result left by shiftLen, and then reverses it if asked. For example, with length 5 and
	 * shiftLen 2, abcde becomes cdeab, and reversed it becomes baedc.
	 */
	private static String unscramble(int repCount, int length, String start, boolean doReverse, int shiftLen) {
		Object source = start;
		if (start != null) {
			guardIndex = (guardValue + 11) % 128;
			source = start.toCharArray();
		}
		char[] sourceChars = (char[]) source;

		char[] decoded = new char[length];
		guardIndex = (guardValue + 63) % 128;
		for (int i = 0; i < length; i++) {
			decoded[i] = (char) (sourceChars[i] + repCount);
			decoded[i] -= offset;
		}
		if (shiftLen > 0) {
			char[] shiftedArray = new char[length];
			System.arraycopy(decoded, 0, shiftedArray, 0, length);
			int restLen = length - shiftLen;
			System.arraycopy(shiftedArray, 0, decoded, restLen, shiftLen);
			System.arraycopy(shiftedArray, shiftLen, decoded, 0, restLen);
		}
		char[] reversedArray = decoded;
		if (doReverse) {
			reversedArray = new char[length];
			guardIndex = (guardValue + 13) % 128;
			for (int i = 0; i < length; i++) {
				reversedArray[i] = decoded[(length - i - 1)];
			}
		}
		return new String(reversedArray);
	}
	
	@Override
	public final void run() {
		// Which pair of strings is built depends on the parity of guardValue, which comes from the
		// guardIndex left by earlier calls.
		guardValue = (guardIndex + 23) % 128;
		try {
			if (guardValue % 2 != 0) {
				unscramble(96, 96, "", true, 4).intern();
				unscramble(5818, 77, "", true, 3).intern();
			} else {
				unscramble(237, 17, "", false, 5).intern();
				unscramble(236, 35, "", false, 3).intern();
			}
			if (!(context == null)) {
				SmiIntentService.sendReAuthEventIntent();
				guardValue = (guardIndex + 115) % 128;
			}
		} catch (Exception e) {
			unscramble(236, 36, "", false, 23).intern();
			return;
		}
	}
}
