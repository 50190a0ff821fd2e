/*
 * Wraps one app-private SharedPreferences file in static helpers that read, write, test and remove
 * single values or whole maps of them. Reads and writes get the file through getPreferences, which
 * fetches a Context from ContextProvider, opens the file on first use and caches it in the static
 * prefs field. When no Context is available, writers store nothing and readers return the caller's
 * default, or null for string sets. Writers use a fresh Editor and commit synchronously, and the
 * map and list variants batch every entry into a single commit. The two static counters are
 * rewritten modulo 128 on many calls, and their parity picks between paired branches.
 */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.smi.ContextProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static state, so the cached prefs and both counters are shared by every caller in the
 * process.
 */
public final class PrefsStore {
    // Counters that choose between the code paths below
    private static int slotA = 0;
    private static int slotB = 1;
    /**
     * Multiplier that decodeConstant combines with each character position to derive a
     * per-character mask.
     */
    private static long xorKey;
    private static char[] keyChars;

    /**
     * Must run before any decodeConstant call, which is why the static block calls it first.
     */
    static void initConstants() {
        xorKey = 2824632835158576951L;
        // keyChars has 163 entries, so every decodeConstant call needs compressedOffset + length
        // to be at most 163, or the array read throws ArrayIndexOutOfBoundsException.
        keyChars = new char[163];
    }

    static {
        initConstants();
        // With slotA still 0, slotB becomes 65 % 128 = 65, replacing its declared 1. Every later
        // update also reduces a non-negative sum modulo 128, so both counters stay within 0..127.
        slotB = (slotA + 65) % 128;
    }

    private static SharedPreferences prefs = null;
    
    // Decodes a string stored in keyChars
    private static String decodeConstant(int length, char saltA, int compressedOffset) {
        slotA = (slotB + 27) % 128;
        char[] chars = new char[length];
        slotA = (slotB + 93) % 128;
        // Reads length chars starting at compressedOffset, so the result always has exactly length
        // characters.
        for (int offset = 0; offset < length; offset++) {
            // The product can overflow and wrap as a long; only its low 32 bits survive the int
            // cast below. At offset 0 the product is 0, so only saltA affects the first character.
            long salt = (offset) * xorKey;
            int encodedChar = keyChars[compressedOffset + offset];
            // Each output char is the stored char XORed with the position mask and saltA, then
            // narrowed to 16 bits.
            chars[offset] = (char) (encodedChar ^ (int) salt ^ (int) saltA);
            slotB = (slotA + 7) % 128;
        }
        return new String(chars);
    }
    
    /**
     * Returns key unchanged for a null or empty prefix. Otherwise it joins prefix, a one-character
     * separator read from keyChars position 148, and key, in that order. Synchronized because it
     * updates the shared counters.
     */
    public static synchronized String prefixKey(String key, String prefix) {
        if (prefix != null) {
            slotA = (slotB + 43) % 128;
            if (!prefix.isEmpty()) {
                key = prefix + decodeConstant(1, ((char)0),148).intern() + key;
                slotB = (slotA + 105) % 128;
            }
        }
        
        decodeConstant(19, ((char)1160),28).intern();
        decodeConstant(6, ((char)0),149).intern();
        return key;
    }
    
    public static synchronized void putLong(String key, long val) {
        
        // Example: if slotB is 65 here, slotA becomes 144 % 128 = 16, which is even, so the first
        // branch runs.
        slotA = (slotB + 79) % 128;
        if (slotA % 2 == 0) {
            SharedPreferences pref = getPreferences();
            if(pref != null)
            {
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong(key, val);
                // commit blocks until the value is written; its boolean result is not checked, and
                // the method returns right after.
                editor.commit();
                return;
            }
        } else {
            SharedPreferences pref = getPreferences();
            ((PrefsStore) null).superHashCode();
            if(pref != null)
            {
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong(key, val);
                editor.commit();
                return;
            }
        }
        
        decodeConstant(19, ((char)1160),28).intern();
        decodeConstant(57, ((char)7794),47).intern();
        slotA = (slotB + 89) % 128;
        if (slotA % 2 == 0) {
            return;
        }
    }
    
    public static synchronized void putBoolean(String key, boolean val) {
        
        SharedPreferences pref = getPreferences();
        // With no file available nothing is written; only the counters change before returning.
        if(pref == null)
        {
            slotA = (slotB + 87) % 128;
            if (slotA % 2 == 0) {
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(57, ((char)7794),47).intern();
            } else {
                decodeConstant(104, ((char)1160),30).intern();
                decodeConstant(102, ((char)7794),61).intern();
            }
            slotB = (slotA + 83) % 128;
            if (slotB % 2 != 0) {
                return;
            }
            return;
        }
        
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }
    
    public static synchronized void putIntegers(Map<String, Integer> mapping) {
        
        slotB = (slotA + 47) % 128;
        // An empty map returns before the file is opened; a null map throws from isEmpty.
        if (mapping.isEmpty()) {
            return;
        }
        
        SharedPreferences prefs = getPreferences();
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
                slotB = (slotA + 105) % 128;
                for(String name : mapping.keySet()) {
                // All pairs share one Editor and a single commit. A null Integer value throws
                // NullPointerException when it is unboxed for putInt.
                editor.putInt(name, mapping.get(name));
            }
            editor.commit();
            return;
        }
        
        slotA = (slotB + 31) % 128;
        if (slotA % 2 != 0) {
            decodeConstant(35, ((char)1160),55).intern();
            decodeConstant(76, ((char)7794),45).intern();
        } else {
            decodeConstant(19, ((char)1160),28).intern();
            decodeConstant(57, ((char)7794),47).intern();
        }
    }
    
    /**
     * Returns the stored long, or defaultValue when the file is unavailable or the read throws,
     * for example ClassCastException when the key holds another type.
     */
    public static long getLong(String key, long defaultValue) {
        
        slotB = (slotA + 33) % 128;
        if (slotB % 2 != 0) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                // Any read failure is swallowed, so defaultValue keeps the caller's value.
                try {
                    defaultValue = prefs.getLong(key, defaultValue);
                }catch (Exception e){
                    decodeConstant(19, ((char)1160),28).intern();
                    decodeConstant(12, ((char)23015),112).intern();
                    decodeConstant(1, ((char)0),124).intern();
                }
            }
        } else {
            SharedPreferences prefs = getPreferences();
            try {
                ((PrefsStore) null).superHashCode();
                if(prefs != null)
                    defaultValue = prefs.getLong(key, defaultValue);
            }catch (Exception e){
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(12, ((char)23015),112).intern();
                decodeConstant(1, ((char)0),124).intern();
            }
        }
        slotA = (slotB + 97) % 128;
        return defaultValue;
    }
    
    /**
     * Has no default parameter, so null means the key is absent, the file is unavailable or the
     * read failed.
     */
    public static Set<String> getStringSet(String key) {
        
        slotA = (slotB + 67) % 128;
        Set<String> value = null;
        SharedPreferences prefs = getPreferences();
        if(prefs != null) {
            try {
                // Passing null as the default makes an absent key yield null rather than an empty
                // set.
                value = prefs.getStringSet(key, null);
                slotB = (slotA + 89) % 128;
            }catch (Exception e){
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(12, ((char)23015),112).intern();
                decodeConstant(1, ((char)0),124).intern();
            }
        }
        slotA = (slotB + 21) % 128;
        return value;
    }
    
    public static synchronized void removeKeys(List<String> keys) {
        
        // An empty list returns before the file is opened; a null list throws from isEmpty.
        if (keys.isEmpty()) {
            return;
        }
        
        SharedPreferences prefs = getPreferences();
        if(prefs == null) return;
        
        SharedPreferences.Editor editor = prefs.edit();
        slotB = (slotA + 15) % 128;
        
        for (String key : keys) {
            
            slotB = (slotA + 29) % 128;
            // contains checks the committed file, not pending edits, so a key listed twice is
            // queued for removal twice, with the same effect as once.
            if (!prefs.contains(key)) {
                continue;
            }
            
            slotB = (slotA + 69) % 128;
            editor.remove(key);
            
            decodeConstant(19, ((char)1160),28).intern();
            decodeConstant(11, ((char)0),125).intern();
            decodeConstant(12, ((char)15245),136).intern();
        }
        
        // A single commit follows the loop even when no key was queued.
        editor.commit();
    }
    
    public static synchronized void putStrings(Map<String, String> mapping) {
        
        slotB = (slotA + 51) % 128;
        // Empty maps return early without touching the file.
        if (mapping.isEmpty()) {
            return;
        }
        
        slotA = (slotB + 107) % 128;
        
        SharedPreferences prefs = getPreferences();
        if(prefs == null) {
            decodeConstant(19, ((char)1160),28).intern();
            decodeConstant(57, ((char)7794),47).intern();
            return;
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        // Each pair is written whichever branch the parity picks, and all of them go out in one
        // commit.
        for (String key : mapping.keySet()) {
            
            slotB = (slotA + 121) % 128;
            if (slotB % 2 == 0) {
                editor.putString(key, mapping.get(key));
            } else {
                editor.putString(key, mapping.get(key));
            }
        }
        
        editor.commit();
    }
    
    public static synchronized void putInt(String key, int val) {
        
        // Example: with slotA at 0, slotB becomes 47, which is odd, so the second branch runs;
        // both branches write and commit the same way.
        slotB = (slotA + 47) % 128;
        if (slotB % 2 == 0) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, val);
                editor.commit();
                return;
            }
        } else {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, val);
                editor.commit();
                return;
            }
        }
        slotA = (slotB + 107) % 128;
        decodeConstant(19, ((char)1160),28).intern();
        decodeConstant(57, ((char)7794),47).intern();
    }
    
    public static synchronized void putBooleans(Map<String, Boolean> mapping) {
        
        // An empty map returns before any counter or file access.
        if (mapping.isEmpty()) {
            return;
        }
        
        slotA = (slotB + 27) % 128;
        SharedPreferences prefs = getPreferences();
        if(prefs == null)
        {
            decodeConstant(19, ((char)1160),28).intern();
            decodeConstant(57, ((char)7794),47).intern();
            return;
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        for(String name : mapping.keySet()) {
            // A null Boolean value throws NullPointerException when it is unboxed for putBoolean.
            editor.putBoolean(name, mapping.get(name));
        }
        editor.commit();
        slotB = (slotA + 35) % 128;
    }
    
    /**
     * Reports false when the file is unavailable, so a missing Context is indistinguishable from
     * an absent key.
     */
    public static boolean contains(String key) {
        
        slotB = (slotA + 81) % 128;
        SharedPreferences prefs = getPreferences();
        if(prefs == null) return false;
        
        boolean result = prefs.contains(key);
        slotB = (slotA + 71) % 128;
        return result;
    }
    
    /**
     * Returns defaultValue when there is no file or the stored value cannot be read as a boolean.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        
        slotA = (slotB + 99) % 128;
        SharedPreferences prefs = getPreferences();
        if(prefs == null) {
            slotA = (slotB + 87) % 128;
            return defaultValue;
        }
        slotB = (slotA + 9) % 128;
        try {
            defaultValue = prefs.getBoolean(key, defaultValue);
        }catch (Exception e){
            decodeConstant(19, ((char)1160),28).intern();
            decodeConstant(12, ((char)23015),112).intern();
            decodeConstant(1, ((char)0),124).intern();
            return defaultValue;
        }
        slotA = (slotB + 87) % 128;
        return defaultValue;
    }
    
    /**
     * Central access point for every other method here; callers must handle a null return.
     */
    public static synchronized SharedPreferences getPreferences() {
        
        Context ctx = null;
        slotB = (slotA + 41) % 128;
        if (slotB % 2 != 0) {
             ctx = ContextProvider.getInstance().getContext();  
        }
        else {
        ctx = ContextProvider.getInstance().getContext();
        ((PrefsStore) null).superHashCode();
        }
        // A null Context returns null even when prefs was opened earlier, so the cache is only
        // reached while a Context exists.
        if(ctx == null) {
            slotB = (slotA + 87) % 128;
            slotA = (slotB + 73) % 128;
            return null;
        }
        
        // The file is opened once and cached; later calls reuse it whatever Context they get. Its
        // name is the 28 characters decoded from the start of keyChars. MODE_PRIVATE limits access
        // to this app.
        if(prefs == null) {
            slotA = (slotB + 33) % 128;
            prefs = ctx.getSharedPreferences(decodeConstant(28, ((char)44655),0).intern(),
                     Context.MODE_PRIVATE);
        }
        return prefs;
    }
    
    /**
     * An absent key causes no edit and no commit.
     */
    public static synchronized void remove(String key) {
        
        slotB = (slotA + 107) % 128;
        SharedPreferences prefs = getPreferences();
        if(prefs == null) return;
        
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(key)) {
            editor.remove(key);
            editor.commit();
            slotB = (slotA + 49) % 128;
        }
    }
    
    public static synchronized void putString(String key, String val) {
        
        slotA = (slotB + 85) % 128;
        SharedPreferences prefs;
        if (slotA % 2 != 0) {
            prefs = getPreferences();
            ((PrefsStore) null).superHashCode();
            if(prefs == null) {
               
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(57, ((char)7794),47).intern();
                return;
            }
        } else {
            prefs = getPreferences();
            if(prefs == null)
            {
        
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(57, ((char)7794),47).intern();
                return;
            }
        }
        
        // Reached only when a file is available; the single value is committed immediately.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
        slotA = (slotB + 79) % 128;
    }
    
    /**
     * Both parity branches return the stored int, or defaultValue when the file is unavailable or
     * the read throws, for example ClassCastException for a value of another type.
     */
    public static int getInt(String key, int defaultValue) {
        
        slotB = (slotA + 33) % 128;
        if (slotB % 2 == 0) {
            SharedPreferences prefs = getPreferences();
            try {
                ((PrefsStore) null).superHashCode();
                if(prefs == null)
                    return defaultValue;
                slotA = (slotB + 73) % 128;
                defaultValue = prefs.getInt(key, defaultValue);
                slotA = (slotB + 93) % 128;
            }catch (Exception e){
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(12, ((char)23015),112).intern();
                decodeConstant(1, ((char)0),124).intern();
            }
        } else {
            SharedPreferences prefs = getPreferences();
            if(prefs == null)
                return defaultValue;
            
            slotA = (slotB + 73) % 128;
            try {
                defaultValue = prefs.getInt(key, defaultValue);
            }catch (Exception e){
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(12, ((char)23015),112).intern();
                decodeConstant(1, ((char)0),124).intern();
                return defaultValue;
            }
            slotA = (slotB + 93) % 128;
        }
        return defaultValue;
    }
    
    /**
     * Returns defaultValue when the key is absent, the file is unavailable or the stored value is
     * not a String.
     */
    public static String getString(String key, String defaultValue) {
        
        slotB = (slotA + 1) % 128;
        SharedPreferences prefs = getPreferences();
        if(prefs != null) {
            try {
                defaultValue = prefs.getString(key, defaultValue);
            }catch (Exception e){
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(12, ((char)23015),112).intern();
                decodeConstant(1, ((char)0),124).intern();
            }
        }
        slotA = (slotB + 105) % 128;
        return defaultValue;
    }
    
    public static void putStringSet(String key, Set set) {
        // Opens the file directly rather than through the counter-driven branches used by the
        // other writers.
        SharedPreferences preferences = getPreferences();

        if (preferences == null) {

            slotA = (slotB + 75) % 128;

            decodeConstant(19, ((char) 1160), 28).intern();
            decodeConstant(57, ((char) 7794), 47).intern();
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The set is stored under key and committed in this call.
        editor.putStringSet(key, set);
        editor.commit();

        decodeConstant(19, ((char) 1160), 28).intern();
        decodeConstant(8, ((char) 9357), 104).intern();
        slotA = (slotB + 71) % 128;
    }
    
    public static synchronized void putLongs(Map<String, Long> mapping) {
        
        // An empty map returns at once; a null map throws from isEmpty.
        if (mapping.isEmpty()) {
         return;
        }
        
        SharedPreferences prefs = getPreferences();
        if(prefs == null) {
            slotA = (slotB + 85) % 128;
            if (slotA % 2 != 0) {
                decodeConstant(94, ((char)1160),27).intern();
                decodeConstant(12, ((char)7794),52).intern();
            } else {
                decodeConstant(19, ((char)1160),28).intern();
                decodeConstant(57, ((char)7794),47).intern();
            }
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for(String name : mapping.keySet()) {
            // All longs share one Editor and a single commit; a null Long value throws
            // NullPointerException when unboxed.
            editor.putLong(name, mapping.get(name));
        }
        editor.commit();
        slotA = (slotB + 33) % 128;
    }
    
    // Invoked on a null reference, so it always throws NullPointerException
    private int superHashCode() {
        return super.hashCode();
    }
    
}
