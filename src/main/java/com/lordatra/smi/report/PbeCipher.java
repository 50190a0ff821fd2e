/*
 * Encrypts and decrypts strings with a key derived from one secret: getInstance creates a single
 * shared object holding that secret, deriveKey turns it into a SecretKey, and encrypt and decrypt
 * run a Cipher over it, exchanging ciphertext as Android Base64 text. The secret and the algorithm
 * names come from decodeLiteral, which XORs chars against IV and key copies stirred by
 * CharArrayMixer.mix. The static counters opCounter and opCursor are rewritten along the way and
 * their parity picks branches. xorBytes is a standalone repeating-key XOR.
 */
package com.lordatra.smi.report;

import android.util.Base64;

import com.strings.cipher.CharArrayMixer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PbeCipher {
    /**
     * Password and salt source for deriveKey, set once by the constructor from a decoded literal.
     */
    private String secret;
    private static PbeCipher instance;
    /**
     * seedChar, seedInt and seedLong are folded into each char decodeLiteral writes; opCounter and
     * opCursor are shared counters whose parity chooses branches.
     */
    private static char seedChar = '\u26b9';
    private static int seedInt = 0;
    private static long seedLong = 0;
    private static int opCounter = 0;
    private static int opCursor = 1;

    private PbeCipher(String secret) {
        this.secret = secret;
    }


    /**
     * Uses the secret as both the password chars and the salt bytes (default charset), with 20
     * iterations and 256 bits, so one secret always yields the same key; encrypt and decrypt
     * derive it again on every call.
     */
    private SecretKey deriveKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String algorithm = decodeLiteral("", '\u7113', "", "\0\0\0\0", 0).intern();
        SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
        PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), secret.getBytes(), 20, 256);
        SecretKey key = factory.generateSecret(spec);
        opCursor = (opCounter + 61) % 128;
        if (opCursor % 2 != 0) {}
        return key;
    }

    /**
     * XORs data against key, reusing key from its start when it runs out: key {1, 2} and data {5,
     * 6, 7} give {4, 4, 6}.
     */
    public static byte[] xorBytes(byte[] key, byte[] data) {
        if (!((key == null))) {
            opCounter = (opCursor + 11) % 128;
            if (data != null) {
                byte[] output = new byte[data.length];
                int bi = 0;
                int ai = 0;
                while (!(bi >= data.length)) {
                    opCounter = (opCursor + 119) % 128;
                    // Wrapping ai back to 0 repeats the key over longer data, so the key needs at
                    // least one byte whenever data has any.
                    if (ai == key.length) {
                        opCounter = (opCursor + 11) % 128;
                        ai = 0;
                    }
                    output[bi] = (byte) (data[bi] ^ key[ai]);
                    bi++;
                    opCounter = (opCursor + 23) % 128;
                    ai++;
                }
                return output;
            }
        }
        // A null key or null data returns the data reference itself.
        return data;
    }

    /**
     * Creates the instance on first use without locking; if decoding the secret throws, it returns
     * null and leaves instance unset, so a later call tries again.
     */
    public static PbeCipher getInstance() {
        opCounter = (opCursor + 71) % 128;
        if (instance == null) {
            try {
                instance = new PbeCipher(decodeLiteral("", '\u9520', "", "\0\0\0\0", 141510575).intern());
            } catch (Exception ex) {
                return null;
            }
            opCounter = (opCursor + 57) % 128;
            if (opCounter % 2 == 0) {}
        }
        return instance;
    }


    /**
     * Works on copies of iv and key: XORs the first IV char with seed, adds mixBase to the third
     * key char, then at each position passes both copies and the index to CharArrayMixer.mix
     * before XORing the cipher char with an IV char and the seed fields. Needs at least one IV
     * char and three key chars.
     */
    private static String decodeLiteral(String iv, char seed, String cipher, String key, int mixBase) {
        opCursor = (opCounter + 101) % 128;
        char[] keyChars;
        if (opCursor % 2 != 0) {
            keyChars = (key != null) ? key.toCharArray() : null;
        } else {
            // deliberate null dereference, always throws NullPointerException
            ((PbeCipher) null).hashCode();
            keyChars = (key == null) ? null : key.toCharArray();
        }
        char[] aChars = null;
        if (cipher != null) {
            opCounter = (opCursor + 81) % 128;
            aChars = cipher.toCharArray();
        }
        char[] ivCopy = iv.toCharArray().clone();
        char[] kCopy = keyChars.clone();
        ivCopy[0] = (char) (ivCopy[0] ^ seed);
        kCopy[2] += (char) mixBase;
        char[] out = new char[aChars.length];
        int i = 0;
        while (!(i >= aChars.length)) {
            opCursor = (opCounter + 19) % 128;
            if (opCursor % 2 == 0) {
                CharArrayMixer.mix(ivCopy, kCopy, i);
                long v = (aChars[i] ^ ivCopy[(i % 3) * 5]) | seedLong;
                out[i] = (char) (v + seedInt - seedChar);
                i += 64;
                continue;
            }
            CharArrayMixer.mix(ivCopy, kCopy, i);
            out[i] = (char) (aChars[i] ^ ivCopy[(i + 3) % 4] ^ seedLong ^ seedInt ^ seedChar);
            i++;
        }
        String res = new String(out);
        opCursor = (opCounter + 123) % 128;
        if (opCursor % 2 != 0) {}
        return res;
    }

    /**
     * Encrypts the default-charset bytes of plainText and returns Base64 text; Base64.DEFAULT adds
     * line breaks, which Base64.decode in decrypt accepts. Failures leave unchecked through
     * rethrowUnchecked.
     */
    public final String encrypt(String plainText) {
        try {
            Cipher payload = Cipher.getInstance(decodeLiteral("", '\u219e', "", "\0\0\0\0", 5130494).intern());
            payload.init(Cipher.ENCRYPT_MODE, deriveKey());
            byte[] baseOf64 = payload.doFinal(plainText.getBytes());
            String encoded = new String(Base64.encodeToString(baseOf64, Base64.DEFAULT));
            opCounter = (opCursor + 85) % 128;
            if (opCounter % 2 == 0) {
                return encoded;
            }
            // deliberate null dereference, always throws NullPointerException
            ((PbeCipher) null).hashCode();
            return encoded;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Reverses encrypt: Base64-decodes, decrypts with a freshly derived key and builds the string
     * in the default charset, so both ends need the same secret and charset. Failures surface as
     * the declared checked exceptions instead of being wrapped.
     */
    public final String decrypt(String cipherText) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(decodeLiteral("", '\u219e', "", "\0\0\0\0", 5130494).intern());
        cipher.init(Cipher.DECRYPT_MODE, deriveKey());
        byte[] plain = cipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT));
        String text = new String(plain);
        opCursor = (opCounter + 53) % 128;
        if (opCursor % 2 != 0) {}
        return text;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
