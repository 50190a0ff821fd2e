/*
 * Keeps pending retry events in a static list. schedule checks its inputs with isUsable, derives a
 * delay from the requested time and appends a new AppListCache, while clearPending empties the
 * list. Strings come from decodeString, which runs PairCipher over two-char blocks with four key
 * chars; the static initializer calls initKeys before any decoding. All members are static and
 * share the guardIndex and guardValue counters.
 */
package com.lordatra.smi.session;

import com.strings.cipher.PairCipher;

import com.lordatra.freezone.cache.AppListCache;

import java.util.ArrayList;

public final class RetryScheduler {
	/**
	 * Created on the first scheduled event and never set back to null here; clearPending only
	 * empties it.
	 */
	private static ArrayList<AppListCache> pendingEvents = null;
	private static long tickDivisor = 2L;
	private static long maxDelayMillis = 60000L;
	private static int guardIndex = 1;
	private static int guardValue;

	private static char keyCharA;
	private static char keyCharB;
	private static char keyCharC;
	private static char keyCharD;

	static {
		initKeys();
		decodeString("\0\0").intern();
		guardValue = (guardIndex + 17) % 128;
	}

	static void initKeys() {
		keyCharB = 0x4124;
		keyCharC = 0x02c4;
		keyCharD = 0x4b8e;
		keyCharA = 0x894b;
	}

	public static void clearPending() {
		if (!(pendingEvents == null)) {
			guardIndex = (guardValue + 43) % 128;
			pendingEvents.clear();
		}
		guardValue = (guardIndex + 99) % 128;
	}

	/**
	 * Chars are decoded two at a time into dstArray, so the input must have an even length.
	 */
	private static String decodeString(String input) {
		guardValue = (guardIndex + 3) % 128;
		char[] tempArray = input != null ? input.toCharArray() : null;
		int len = tempArray.length;
		char[] dstArray = new char[len];
		char[] encoded = new char[2];
		for (int i = 0; i < len; i = i + 2) {
			encoded[0] = tempArray[i];
			encoded[1] = tempArray[i + 1];
			PairCipher.decode(encoded, keyCharA, keyCharB, keyCharC, keyCharD);
			dstArray[i] = encoded[0];
			dstArray[i + 1] = encoded[1];
			guardValue = (guardIndex + 89) % 128;
		}
		// the first decoded char holds the length of the text that follows
		return new String(dstArray, 1, dstArray[0]);
	}

	public static void schedule(long notBefore, String eventName, String data) {
		if (!isUsable(data, eventName)) {
			return;
		}
		long now = System.currentTimeMillis();
		long delayBase = System.currentTimeMillis();
		long target;
		// A future time is used as is, while a past or present one is moved maxDelayMillis later.
		// Half the gap to now becomes the jitter; for example, notBefore 10000 ms ahead gives
		// 5000.
		if (notBefore > delayBase) {
			target = notBefore;
		} else {
			target = notBefore + maxDelayMillis;
		}
		long jitter = (target - delayBase) / tickDivisor;
		// If target is still not ahead of now, the jitter falls back to maxDelayMillis /
		// tickDivisor, which is 30000 ms.
		if (jitter <= 0L) {
			guardValue = (guardIndex + 87) % 128;
			jitter = maxDelayMillis / tickDivisor;
		}
		decodeString("\0\0").intern();
		decodeString("\0\0").intern();
		decodeString("\0\0").intern();
		decodeString("\0\0").intern();
		if (now + jitter != 0L) {
			AppListCache event = new AppListCache((byte) 0);
			decodeString("\0\0").intern();
			if (pendingEvents == null) {
				pendingEvents = new ArrayList();
			}
			pendingEvents.add(event);
			return;
		}
		guardValue = (guardIndex + 87) % 128;
		decodeString("\0\0").intern();
	}

	/**
	 * Called as isUsable(data, eventName). The inputs pass when data is non-empty, or otherwise
	 * when eventName is non-empty and equals a decoded constant.
	 */
	private static boolean isUsable(String a, String b) {
		boolean usable = false;
		if (a != null) {
			guardIndex = (guardValue + 27) % 128;
			usable = !a.isEmpty();
		}
		if (!usable && b != null) {
			guardIndex = (guardValue + 19) % 128;
			// calling through a null reference fails on purpose when the guard is even
			if (guardIndex % 2 == 0) {
				((RetryScheduler) null).baseHashCode();
			}
			usable = !b.isEmpty() && b.equals(decodeString("\0\0").intern());
		}
		if (!usable) {
			decodeString("\0\0").intern();
			decodeString("\0\0").intern();
			guardValue = (guardIndex + 29) % 128;
			if (guardValue % 2 != 0) {
				((RetryScheduler) null).baseHashCode();
			}
			return false;
		}
		guardValue = (guardIndex + 107) % 128;
		if (guardValue % 2 != 0) {
			((RetryScheduler) null).baseHashCode();
		}
		return true;
	}

	private int baseHashCode() {
		return super.hashCode();
	}
}
