/*
 * Wraps one AES/CBC/PKCS5Padding cipher whose key and IV are built from strings. A password is
 * hashed with SHA-256 into 32 hex characters for the key, and a fresh random 16-character hex
 * string serves as the IV. process copies these into the key and iv buffers, which are kept as
 * instance state across calls. It then either encrypts raw UTF-8 text or decrypts Base64 input;
 * decrypt drives process in decrypt mode.
 */
package app.callbacks;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public Cipher cipher;
    public byte[] key;
    public byte[] iv;

    public AesCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.key = new byte[32];
        this.iv = new byte[16];
    }

    public static String sha256(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        var md = MessageDigest.getInstance("SHA-256");
        md.update(input.getBytes("UTF-8"));
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
            sb.append(String.format("%02x", b & 255));
        String hex = sb.toString();
        // SHA-256 yields 64 hex characters, so the first 32 are kept; their 32 ASCII bytes exactly
        // fill the 256-bit key buffer.
        return ((32 > hex.length()) ? hex : hex.substring(0, 32));
    }

    public static String randomHex() {
        byte[] array = new byte[16];
        new SecureRandom().nextBytes(array);
        StringBuilder sb = new StringBuilder();
        for (byte b : array)
            sb.append(String.format("%02x", b & 255));
        String randomHex = sb.toString();
        // 16 random bytes give 32 hex characters; keeping 16 of them yields a 16-byte ASCII IV
        // that matches the AES block size.
        return ((16 > randomHex.length()) ? randomHex : randomHex.substring(0, 16));
    }

    public final String decrypt(String input, String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        var key = sha256(password);
        var iv = randomHex();
        byte[] plain = process(input, key, Cipher.DECRYPT_MODE, iv);
        // A random IV only garbles the first block, whose 16 bytes are dropped before the rest
        // is read as UTF-8, the charset process encrypts with.
        return new String(plain, 16, plain.length - 16, "UTF-8");
    }

    public final byte[] process(String input, String key, int mode, String iv) {
        try {
            int keyLen = key.getBytes("UTF-8").length;
            // Key and IV lengths are clamped to the buffer sizes, 32 and 16, so longer strings are
            // cut off instead of overrunning arraycopy.
            if (key.getBytes("UTF-8").length > this.key.length)
                keyLen = this.key.length;
            int ivLen = iv.getBytes("UTF-8").length;
            if (iv.getBytes("UTF-8").length > this.iv.length)
                ivLen = this.iv.length;
            System.arraycopy(key.getBytes("UTF-8"), 0, this.key, 0, keyLen);
            System.arraycopy(iv.getBytes("UTF-8"), 0, this.iv, 0, ivLen);
            var keySpec = new SecretKeySpec(this.key, "AES");
            var ivSpec = new IvParameterSpec(this.iv);
            if (mode == 0)
                throw new NullPointerException();
            if (mode == Cipher.ENCRYPT_MODE) {
                this.cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                byte[] bytes = input.getBytes("UTF-8");
                return this.cipher.doFinal(bytes);
            }
            this.cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Decrypt input is expected as Base64 text, while the encrypt branch returns raw
            // ciphertext bytes without encoding them.
            byte[] encrypted = Base64.decode(input.getBytes(), Base64.DEFAULT);
            return this.cipher.doFinal(encrypted);
        } catch (Throwable thrown) {
            // Checked exceptions from the cipher calls or the charset lookup escape through
            // sneakyThrow with their original type, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
