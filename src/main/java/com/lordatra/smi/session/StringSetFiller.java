package com.lordatra.smi.session;

import com.strings.cipher.StringBlockCipher;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replaces the pending set's contents with the strings of a JSON array.
 */
final class StringSetFiller implements Runnable {
    private JSONArray array;

    StringSetFiller(final JSONArray array) {
        this.array = array;
    }

    @Override
    public final void run() {
        int next = flowIndex + 39;
        flowCounter = next % 128;
        int n = 0;
    	if (!ClientContext.getPendingSet().isEmpty()) {
            ClientContext.getPendingSet().clear();
        }
        
        for (;;) {
        	try {
        		if (n < this.array.length()) {
        			next = flowCounter + 91;
        			flowIndex = next % 128;
        			ClientContext.getPendingSet().add(this.array.getString(n));
        		} else {
        			break;
                }
        	} catch (JSONException e) {
    			decryptString(new int[20], 40).intern();
    		}
    		++n;
    		next = flowCounter + 39;
    		flowIndex = next % 128;
        }
        return;
    }
    
    private static int flowCounter;
    private static int flowIndex = 1;
    private static int[] keySchedule = {};
    
    
    // Unpacks two chars from each int and deciphers them four at a time
    private static String decryptString(int[] codes, int length) {
        int next = flowCounter + 105;
        flowIndex = next % 128;
        final char[] block = new char[4];
        final char[] output = new char[codes.length << 1];
        final int[] key = keySchedule.clone();
        for (int i = 0; i < codes.length; i += 2) {
            next = flowCounter + 51;
            flowIndex = next % 128;
            block[0] = (char) (codes[i] >> 16);
            block[1] = (char) codes[i];
            block[2] = (char) (codes[(i + 1)] >> 16);
            block[3] = (char) codes[(i + 1)];
            StringBlockCipher.transform(block, key, false);
            output[(i << 1)] = block[0];
            output[((i << 1) + 1)] = block[1];
            output[((i << 1) + 2)] = block[2];
            output[((i << 1) + 3)] = block[3];
            next = flowCounter + 1;
            flowIndex = next % 128;
        }
        return new String(output, 0, length);
    }
}
