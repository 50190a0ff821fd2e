/*
 * Decides whether a connectivity broadcast reports a new mobile network by comparing the
 * extra-info string it carries with the last one seen. The constructor seeds that last value in
 * one of two ways: from a preference when ClientContext.isStored() is true, or otherwise from the
 * active network if that network is connected and mobile. accept then reads each intent's extras,
 * updates both the remembered value and the preference when the value differs, and returns whether
 * it changed. The remembered value belongs to the instance, while the decode counters are static
 * and shared by all instances.
 */
package com.lordatra.smi.state;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.util.PrefsStore;

public final class MobileNetworkFilter implements NetworkChangeFilter {

	private static int slot;
	private static int seedA = 1;
	private static long seedB = -565145046092941676L;
	private static char[] decodeTable = new char[155];
	/**
	 * Last non-empty extra-info string accepted, compared without regard to case; it stays null
	 * until the constructor or the first accept call with non-empty info sets it.
	 */
	private String lastExtraInfo;

	public MobileNetworkFilter() {
		this.lastExtraInfo = null;

		decodeString(11, '\0', 0).intern();
		decodeString(11, '\u2adc', 11).intern();
		decodeString(9, '\uce76', 22).intern();
		try {
			// With a stored client context the value comes from the preference that accept writes,
			// so the connectivity service is not queried.
			if (ClientContext.isStored()) {
				this.lastExtraInfo = PrefsStore.getString(decodeString(11, '\0', 0).intern(), null);
			} else {
				ContextProvider contextProvider = ContextProvider.getInstance();
				ConnectivityManager connectivityManager = ((ConnectivityManager) contextProvider.getContext().getSystemService(decodeString(12, '\0', 115).intern()));
				if (connectivityManager == null) {
					decodeString(23, '\0', 31).intern();
					decodeString(28, '\0', 127).intern();
				} else {
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					// Only a connected mobile network seeds the value; on Wi-Fi or with no network
					// it stays null, so the first accept with non-empty info reports a change.
					if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
						lastExtraInfo = info.getExtraInfo();
					}
				}
			}
		} catch (Exception e) {
			// A failure while seeding is swallowed, so construction still succeeds and
			// lastExtraInfo keeps whatever it held, possibly null.
			decodeString(23, '\0', 31).intern();
			e.getMessage();
		}
	}

	// Decodes a string from the character table; the counter picks the branch.
	private static String decodeString(int length, char v, int offs) {
		char[] cbuf = new char[length];
		int i = 0;
		while (i < length) {
			int step = seedA + 47;
			slot = step % 128;
			if (step % 2 == 0) {
				cbuf[i] = (char) (decodeTable[offs + i] ^ i * seedB ^ v);
				i++;
				continue;
			}
			cbuf[i] = (char) (decodeTable[offs << i] * (i / seedB) / v);
			i += 79;
		}
		String s = new String(cbuf);
		int step = seedA + 87;
		slot = step % 128;
		if (step % 2 != 0) {
			MobileNetworkFilter dummy = null;
			dummy.hashCode();
		}
		return s;
	}

	@Override
	public final boolean accept(Intent intent) {
		int step = seedA + 67;
		slot = step % 128;
		Bundle extras = intent.getExtras();
		String extraInfo = null;
		if (extras != null) {
			// A NetworkInfo parcelable is checked first and a plain string extra only when it is
			// absent; the parcelable yields a value only in the CONNECTED state, so a
			// disconnecting broadcast leaves extraInfo null.
			if (extras.containsKey(decodeString(11, '\u2adc', 11).intern())) {
				NetworkInfo info = (NetworkInfo) extras.getParcelable(decodeString(11, '\u2adc', 11).intern());
				decodeString(23, '\0', 31).intern();
				decodeString(8, '\u9e1a', 97).intern();
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					extraInfo = info.getExtraInfo();
				}
			} else if (extras.containsKey(decodeString(9, '\uce76', 22).intern())) {
				extraInfo = extras.getString(decodeString(9, '\uce76', 22).intern(), null);
			}
		}
		decodeString(23, '\0', 31).intern();
		decodeString(10, '\u2ce9', 105).intern();
		boolean changed = true;

		// Null or empty info never counts as a change and leaves both the field and the preference
		// untouched.
		if (extraInfo != null && extraInfo.isEmpty() == false) {
			step = seedA + 69;
			slot = step % 128;
			if (step % 2 != 0) {
				MobileNetworkFilter dummy = null;
				dummy.hashCode();
			}
			// The first non-empty value is stored and reported as a change; for example, null
			// followed by "x" returns true.
			if (lastExtraInfo == null) {
				lastExtraInfo = extraInfo;
				PrefsStore.putString(decodeString(11, '\0', 0).intern(), extraInfo);
				decodeString(23, '\0', 31).intern();
				decodeString(31, '\0', 54).intern();
				decodeString(12, '\u6baf', 85).intern();
				return changed;
			}
			// Because the comparison ignores case, "Internet" after "internet" returns false and
			// nothing is written.
			if (lastExtraInfo.equalsIgnoreCase(extraInfo)) {

				changed = false;
			} else {
				// Memory and preference are updated together, so a later instance seeded from the
				// preference starts from this value.
				lastExtraInfo = extraInfo;

				PrefsStore.putString(decodeString(11, '\0', 0).intern(), extraInfo);
			}
		} else {
			changed = false;
		}
		decodeString(23, '\0', 31).intern();
		decodeString(31, '\0', 54).intern();
		decodeString(12, '\u6baf', 85).intern();
		return changed;
	}
}
