/*
 * Decides whether to replace the dialog held by ProxyRouter with a new one built from the message
 * and shows it, and holds a private pairwise table decoder. run() reads the context stored in
 * StatusStrings and stops if it is null or its activity is finishing. Otherwise it dismisses and
 * clears any current dialog. It then builds and shows a new one, except when ClientContext is
 * enabled and the status code equals the SD_AVAILABLE code. The static index and counter fields
 * are advanced by both methods, and their parity picks between branches.
 */
package com.lordatra.smi.handler;

import android.app.Activity;
import android.util.Log;

import com.lordatra.smi.SdState;
import com.lordatra.smi.session.ClientContext;
import com.strings.cipher.TableCipher;

/**
 * The status code is used only to decide whether the new dialog is skipped, and the message is
 * only passed to ProxyRouter.createDialog.
 */
final class DialogRunnable implements java.lang.Runnable {

    private int statusCode;
    private String message;
    /**
     * Each update to index or counter takes the other one plus a constant, mod 128, so both stay
     * in 0..127.
     */
    private static int index = 1;
    private static int counter = 0;
    /**
     * Passed as the key character to every TableCipher call in decodeText.
     */
    private static char key = 5;
    /**
     * Maps the cell indices returned by TableCipher.cellIndex to output characters, so each such
     * index must be below its length.
     */
    private static char[] alphabet = {};

    DialogRunnable(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    // Decodes text in character pairs using a key-dependent grid lookup.
    private static String decodeText(byte keyOffset, int textLength, String inputText) {
        char[] encodedChars = null;
        // With counter 0, i1 is 43, index becomes 43, and the odd value skips the throwing branch.
        int i1 = counter + 43;
        index = i1 % 128;
        if (i1 % 2 == 0) {
            // dereferences null, so this path always throws
            ((DialogRunnable) null).hashCode();
        }
        if (inputText != null) {
            encodedChars = inputText.toCharArray();
        }
        char[] outputChars = new char[textLength];
        char keyChar = key;
        // An odd length decodes the last character alone by subtracting keyOffset and decrements
        // textLength first, so the pair loop sees an even count; with length 3, outputChars[2]
        // comes from encodedChars[2] and the loop handles 0 and 1.
        if (!(textLength % 2 == 0)) {
            outputChars[--textLength] = (char) (encodedChars[textLength] - keyOffset);
        }
        if (textLength > 1) {
            int i2 = index + 31;
            counter = i2 % 128;
            int i3 = i2 % 2;
            // Reads characters startIndex and startIndex + 1, so encodedChars needs at least
            // textLength characters.
            for (int startIndex = 0; startIndex < textLength; startIndex += 2) {
                char firstChar = encodedChars[startIndex];
                char secondChar = encodedChars[startIndex + 1];
                if (firstChar != secondChar) {
                    int upperIndexFirst = TableCipher.rowOf(firstChar, keyChar);
                    int lowerIndexFirst = TableCipher.columnOf(firstChar, keyChar);
                    int upperIndexSecond = TableCipher.rowOf(secondChar, keyChar);
                    int lowerIndexSecond = TableCipher.columnOf(secondChar, keyChar);

                    int d;
                    int e;
                    // Two characters sharing a column get their rows shifted, sharing a row get
                    // their columns shifted, and otherwise swap columns with each other.
                    if (lowerIndexFirst != lowerIndexSecond) {
                        if (upperIndexFirst == upperIndexSecond) {
                            d = TableCipher.shiftPosition(lowerIndexFirst, keyChar);
                            e = TableCipher.shiftPosition(lowerIndexSecond, keyChar);
                            d = TableCipher.cellIndex(upperIndexFirst, d, keyChar);
                            e = TableCipher.cellIndex(upperIndexSecond, e, keyChar);
                            outputChars[startIndex] = alphabet[d];
                            outputChars[startIndex + 1] = alphabet[e];
                        } else {
                            // The rectangle case keeps each character's row and takes the other
                            // character's column.
                            d = TableCipher.cellIndex(upperIndexFirst, lowerIndexSecond, keyChar);
                            e = TableCipher.cellIndex(upperIndexSecond, lowerIndexFirst, keyChar);
                            outputChars[startIndex] = alphabet[d];
                            outputChars[startIndex + 1] = alphabet[e];
                        }
                    } else {
                        // Same column: each row is shifted by shiftPosition while the shared
                        // column is kept.
                        d = TableCipher.shiftPosition(upperIndexFirst, keyChar);
                        e = TableCipher.shiftPosition(upperIndexSecond, keyChar);
                        d = TableCipher.cellIndex(d, lowerIndexFirst, keyChar);
                        e = TableCipher.cellIndex(e, lowerIndexSecond, keyChar);
                        outputChars[startIndex] = alphabet[d];
                        outputChars[startIndex + 1] = alphabet[e];
                        int i4 = counter + 55;
                        index = i4 % 128;
                        int i5 = i4 % 2;
                    }
                } else {
                    // Identical characters skip the table and are shifted down by keyOffset, as
                    // the odd tail is.
                    int i6 = index + 71;
                    counter = i6 % 128;
                    int i7 = i6 % 2;
                    char part1 = (char) (firstChar - keyOffset);
                    char part2 = (char) (secondChar - keyOffset);
                    outputChars[startIndex] = part1;
                    outputChars[startIndex + 1] = part2;
                }
            }
        }
        String result = new String(outputChars);
        return result;
    }

    @Override
    public final void run() {
        // The parity of index + 5 only chooses which decodeText arguments are used, and the
        // interned result is not kept; both branches then read the same context.
        int i = index + 5;
        counter = i % 128;
        Activity activity;
        if (i % 2 != 0) {
            ProxyRouter.getInstance();
            decodeText((byte) 23, 22, "").intern();
            // The stored context must be an Activity or this cast throws ClassCastException, while
            // a null context passes the cast and returns at the next check.
            activity = (Activity) StatusStrings.getContext();
            if (StatusStrings.getContext() == null) {
                return;
            }
        } else {
            ProxyRouter.getInstance();
            decodeText((byte) 118, 20, "").intern();
            activity = (Activity) StatusStrings.getContext();
            if (StatusStrings.getContext() == null) {
                return;
            }
        }
        // A finishing activity gets no dialog, and the old dialog is left as it is.
        if (activity.isFinishing()) {
            return;
        }
        int i1 = counter + 35;
        index = i1 % 128;
        int i2 = i1 % 2;
        // A failing dismiss is only logged, and the finally block clears the stored dialog whether
        // or not dismissal worked.
        try {
            if (ProxyRouter.getDialog() != null && ProxyRouter.getDialog().isShowing()) {
                ProxyRouter.getDialog().dismiss();
            }
        } catch (Exception e) {
            Log.i(decodeText((byte) 48, 3, "").intern(), decodeText((byte) 60, 20, "").intern() + e);
        } finally {
            ProxyRouter.setDialog(null);
        }
        // The new dialog is skipped only when ClientContext is enabled and the status equals the
        // available code; every other combination reaches createDialog.
        if (ClientContext.isEnabled()) {
            int i3 = counter + 59;
            index = i3 % 128;
            if (statusCode == SdState.SD_AVAILABLE.getStatusCode()) {
                return;
            }
        }
        // show() is called on whatever getDialog returns after the new dialog has been stored.
        ProxyRouter.setDialog(ProxyRouter.createDialog(message));
        ProxyRouter.getDialog().show();
    }
}
