package com.lordatra.smi.session;

import android.content.Context;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.handler.ProxyRouter;

final class SmiResultNotifier implements Runnable {
    private SmiResult result;

    SmiResultNotifier(final SmiResult result) {
        this.result = result;
    }

    @Override
    public final void run() {
        int next = flowCounter + 85;
        flowIndex = next % 128;
        int parity = next % 2;
        try {
            final Context ctx;
            if (parity != 0) {
                ctx = ContextProvider.getInstance().getContext();
            } else {
                ctx = ContextProvider.getInstance().getContext();
                // Raises a NullPointerException on purpose; the counters keep this branch from running
                ((Object) null).hashCode();
            }
            if (ctx != null) {
                ProxyRouter.route(ctx);
                ClientContext.dispatchResult(ctx, this.result, null);
                next = flowIndex + 11;
                flowCounter = next % 128;
            }
        } catch (Exception e) {
            decryptString(null, null, 127, "").intern();
        }
        decryptString(null, null, 127, "").intern();
        decryptString(null, null, 127, "").intern();
    }

    
    private static boolean decodeFromBytes = true;
    private static int flowCounter;
    private static int flowIndex = 1;
    private static char[] charTable = {};
    private static int charOffset = 138;
    private static boolean decodeFromChars = true;
    
    /**
     * Decodes an obfuscated string by looking its codes up, in reverse order, in the substitution table.
     */
    private static String decryptString(int[] codes, String chars, int shift, String encoded)
    {
    	try 
    	{
    		byte[] encodedBytes = encoded != null ? encoded.getBytes("ISO-8859-1") : null;
    		char[] charCodes = chars != null ? chars.toCharArray() : null;
    		char[] table = charTable;
    		int offset = charOffset;
    		if (decodeFromBytes)
    		{
    			int next = flowIndex + 121;
    			flowCounter = next % 128;
    			int length = encodedBytes.length;
    			char[] decoded = new char[length];
    			for (int i = 0; i < length; i++)
    			{
    				decoded[i] = (char) (table[encodedBytes[length - 1 - i] + shift] - offset);
    			}
    			String text = new String(decoded);
    			next = flowIndex + 125;
    			flowCounter = next % 128;
    			return text;
    		}
    		if (decodeFromChars)
    		{
    			int length = charCodes.length;
    			char[] decoded = new char[length];
    			for (int i = 0; i < length; i++)
    			{
    				decoded[i] = (char) (table[charCodes[length - 1 - i] - shift] - offset);
    			}
    			return new String(decoded);
    		}
    		int length = codes.length;
    		char[] decoded = new char[length];
    		for (int i = 0; i < length; i++)
    		{
    			decoded[i] = (char) (table[codes[length - 1 - i] - shift] - offset);
    		}
    		return new String(decoded);
    	}
    	catch (Throwable throwable)
    	{
    		throw sneakyThrow(throwable);
    	}
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
