package br.com.mirovan.isenhas;

import android.app.Application;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.callbacks.AesCipher;
import strength.PasswordStrength;
import org.json.JSONArray;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.json.JSONException;

/**
 * Application subclass that also hosts the static label lookup. getServiceInfo reads no instance
 * state, so it can be called without this object.
 */
public class application extends Application {

    /**
     * Shared settings object. putArray, putString and savePasswordObject add or replace keys, and
     * removeEntry deletes them. None of the methods here writes it to storage, so its content
     * lives only as long as this Application instance. org.json put replaces an existing key
     * without any warning, so two callers that use the same name silently overwrite each other,
     * and the last write wins.
     */
    public JSONObject config = new JSONObject();
    /**
     * Hex ciphertext that unlock passes to decrypt, to be opened with the key and IV from x.txt.
     * It starts empty, and decrypt rejects empty input by returning null. Until a real value is
     * stored here, unlock therefore passes null as the key argument to AesCipher.decrypt.
     */
    public String secret = "";
    /**
     * Read by encryptWithPassphrase, which hashes it with AesCipher.sha256 before use, and by
     * decryptWithPassphrase, which passes it on unchanged. unlock is the only method here that
     * assigns it, so both passphrase methods depend on an earlier unlock that succeeded. A failed
     * unlock leaves the previous value in place.
     */
    public String passphrase = "";

    /**
     * Build a string with length equals double of $bytes length to hold byte to
     * Hex string.
     *
     * @param bytes The bytes to escape
     * @return The string after make byte to Hex String
     */
    public static String bytesToHex(byte[] bytes) {
        // A null array gives null rather than an empty string, so a caller that concatenates or
        // stores the result must check for null first. An empty array skips the loop and returns
        // the empty initial string.
        if (bytes == null) {
            return null;
        }

        String res = "";
        for (byte b : bytes) {
            // b & 0xFF turns the signed byte into 0..255 before formatting. Without the mask a
            // negative byte would print sign-extended, so (byte) 0xF0 would become fffffff0.
            // Values below 0x10 get a leading zero so that each byte takes exactly two characters:
            // 15 gives 0f and 240 gives f0. The result is therefore always twice as long as the
            // array, which is what the pairwise parsing in decrypt relies on.
            if ((b & 0xFF) < 0x10) {
                res += "0" + Integer.toHexString(b & 0xFF);
            } else {
                res += Integer.toHexString(b & 0xFF);
            }
        }

        // Digits are lowercase because Integer.toHexString produces lowercase. decrypt parses each
        // pair with radix 16, which accepts either case, so this output reads back there
        // unchanged.
        return res;
    }

    /**
     * Decrypt string returning decrypted value without error or null if error
     *
     * @param content The encoded content (HEX) to decrypt
     * @return The decrypted content or null
     */
    public final String decrypt(final String content) {
        try {
            // decrypt and encrypt must name the same transformation. CBC works on 16-byte blocks
            // and PKCS5 padding always adds at least one byte, so a valid ciphertext is always a
            // whole, non-zero number of blocks. For example, 16 bytes of plaintext grow to 32
            // bytes of ciphertext.
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The key file is read, decrypted and parsed on every call, not cached. If
            // readKeyConfig fails it returns an empty string, the JSONObject constructor throws on
            // that, and the outer catch turns the failure into null. A missing x.txt therefore
            // looks exactly like bad input to the caller.
            final JSONObject keyConfig = new JSONObject(this.readKeyConfig());
            // Both values are Base64 strings stored in the JSON. They must be the same values
            // encrypt used. Text sealed under other values either makes doFinal throw or decrypts
            // to different bytes, and this method has no further check that would tell those two
            // apart.
            final IvParameterSpec iv = new IvParameterSpec(Base64.decode(keyConfig.getString("iv"), Base64.DEFAULT));
            final SecretKeySpec key = new SecretKeySpec(Base64.decode(keyConfig.getString("key"), Base64.DEFAULT), "AES");

            byte[] plainText;
            // The emptiness check runs only after the key file has been read, so empty or null
            // input still costs a file read and a master key lookup before it ends in null.
            if (content == null || content.length() == 0) {
                throw new Exception("Empty string");
            }

            try {
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                byte[] contentBytes = null;

                // Converts hex to bytes, two characters per byte, so "0a1b" becomes {10, 27}. The
                // array length is length / 2, so with an odd length the last character is never
                // read. A one-character string leaves contentBytes null, and whatever doFinal
                // throws for it ends in null like every other failure. A pair that is not valid
                // hex makes parseInt throw, with the same null result. Output from encrypt of a
                // five-character string is 32 characters, which gives 16 bytes here.
                if (content.length() >= 2) {
                    contentBytes = new byte[content.length() / 2];
                    for (int i = 0; i < contentBytes.length; i++) {
                        contentBytes[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
                    }
                }

                // doFinal decrypts every block and strips the padding in one step. A byte count
                // that is not a multiple of 16 throws. A wrong key or IV, or altered bytes,
                // usually fail the padding check and throw as well, and all of these end in the
                // null return below.
                plainText = cipher.doFinal(contentBytes);
            } catch (Exception e) {
                // The added prefix is never seen outside. The outer catch returns null without
                // reading the message, so callers cannot tell a missing key file from a malformed
                // or foreign ciphertext.
                throw new Exception("[decrypt] " + e.getMessage());
            }
            // Decoding as UTF-8 mirrors the UTF-8 encoding in encrypt, so accented text survives
            // the round trip. For example, "é" is two UTF-8 bytes, padded to one 16-byte block and
            // written as 32 hex characters, and this line turns the two recovered bytes back into
            // "é".
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Encrypt string then return the encoded value translated to Base64
     *
     * @param content The content to encrypt
     * @return The encrypted base64 encoding content, or an empty string on error
     */
    public final String encryptWithPassphrase(final String content) {
        try {
            // A new AesCipher is created for each call, and no cipher object is kept between
            // calls.
            final AesCipher aesEncryption = new AesCipher();

            // process receives three inputs. The plaintext is the text of one
            // AesCipher.randomHex() call followed by content, the key argument is AesCipher.sha256
            // of whatever passphrase holds now, and the last argument comes from a second,
            // separate randomHex() call. The plaintext that gets encrypted therefore starts with
            // that prefix rather than with content itself.
            final byte[] encodedBytes = aesEncryption.process(
                    (AesCipher.randomHex() + content),
                    AesCipher.sha256(this.passphrase),
                    Cipher.ENCRYPT_MODE,
                    AesCipher.randomHex()
            );

            // Base64.DEFAULT inserts a newline after every 76 output characters and ends the text
            // with a newline, so the returned value is not a single line of text even for short
            // input.
            return Base64.encodeToString(
                    encodedBytes,
                    Base64.DEFAULT
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception. An empty string is the only failure signal here. Base64
        // of a non-empty array is never empty, so an empty result can come only from this line or
        // from process returning an empty array.
        return "";
    }

    /**
     * Return the string password strength
     *
     * @param pw The password string
     * @return the string password strength
     */
    public static PasswordStrength passwordStrength(final String pw) {
        // score adds the size of each character group the first time a character from it appears:
        // lowercase 26, uppercase 26, digits 10, the symbol group 20, the second group 10 and
        // space 1. The most it can reach is 93, and it stands for the size of the alphabet the
        // password appears to be drawn from.
        int score = 0;
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean symbol = false;
        boolean accent = false;
        boolean space = false;
        String st;
        // Regex class for the 20-point group. The leading - is literal because it comes first
        // inside the brackets, and \" is just a double quote inside the Java literal. A character
        // that is in no group and is not a letter, digit or space, such as _, * or &, adds nothing
        // to score.
        String symbolCollection = "[-{}()|'\".:;,<>?!@#%]";
        // Class for the 10-point group: the ASCII signs $, =, + and / plus the escaped non-ASCII
        // characters in the list. Those four ASCII signs score here, not in the symbol group
        // above, so a password whose only special character is $ earns 10 rather than 20.
        String accentCollection = "[$=+/\u20ac\u00ae\u0167\u2190\u2193\u2192\u00f8\u00fe\u00e6\u00df\u00f0\u0111\u014b\u0127\u0138\u0142\u00bb\u00a9\u201c\u201d\u00b5]";

        // calculate score
        for (int i = 0; i < pw.length(); i++) {
            // Works on one UTF-16 char at a time. A character outside the Basic Multilingual Plane
            // arrives as two surrogate halves, and neither half matches any class, so such a
            // character adds nothing to score although it still counts toward the length.
            st = pw.substring(i, i + 1);
            // Each group scores only once. A group is tested only while its flag is false, and a
            // character from a group that has already scored then falls through every other test
            // as well. So "aaaa" scores 26, just like "a", and only the length grows. The first
            // letter of "Ab" sets upper and the second sets lower, for 52.
            if (!lower && st.matches("[a-z]")) {
                lower = true;
                score += 26;
            } else if (!upper && st.matches("[A-Z]")) {
                upper = true;
                score += 26;
            } else if (!digit && st.matches("[0-9]")) {
                digit = true;
                score += 10;
            } else if (!symbol && st.matches(symbolCollection)) {
                symbol = true;
                score += 20;
            } else if (!accent && st.matches(accentCollection)) {
                accent = true;
                score += 10;
            } else if (!space && st.matches("[ ]")) {
                space = true;
                // Space is worth only 1. A password made only of spaces therefore has score 1, and
                // log2(1) is 0, so it is WEAK at any length.
                score++;
            }
        }

        // calculate strength (an empty password gives NaN here)
        double i = Math.log(score) / Math.log(2) * pw.length();

        // The estimate is log2(score) times the length. NaN fails every < comparison, so without
        // the explicit isNaN test it would fall through every branch to VERY_STRONG. A non-empty
        // password whose characters all fall outside the groups, such as "____", has score 0 and
        // gives -Infinity, which is below 28. "abc" gives log2(26) * 3 = 14.1 and is also WEAK.
        if (Double.isNaN(i) || i < 28) {
            return PasswordStrength.WEAK;
        } else if (i < 36) {
            return PasswordStrength.WEAK;
        } else if (i < 60) {
            // MEDIUM covers 36 up to but not including 60. "Abcdef12" scores 26 + 26 + 10 = 62,
            // and log2(62) * 8 = 47.6 lands here.
            return PasswordStrength.MEDIUM;
        } else if (i < 128) {
            // STRONG covers 60 up to but not including 128. Adding one listed symbol,
            // "Abcdef12!xyz" scores 82, and log2(82) * 12 = 76.3.
            return PasswordStrength.STRONG;
        } else {
            // Reached at 128 or more. With the same 82-point pool, 20 characters give 127.2 and
            // stay STRONG, while 21 characters give 133.5 and land here.
            return PasswordStrength.VERY_STRONG;
        }
    }

    /**
     * Generate JSONArray with one object per row, then close the cursor
     *
     * @param cursor The DB cursor
     * @return The JSONArray
     */
    public static JSONArray cursorToJson(final Cursor cursor) {
        // Each element added below is one JSONObject for one row, in cursor order, keyed by column
        // name.
        final JSONArray resultSet = new JSONArray();

        // moveToFirst also rewinds a cursor that was already advanced, so every row is exported
        // whatever its position on entry. On an empty cursor it returns false and isAfterLast is
        // already true. The loop body then never runs, the cursor is still closed below, and an
        // empty array is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Every value below is read with getString, so numbers arrive as JSON strings. An
            // integer column holding 5 becomes "5", and a reader must parse it back.
            final int totalColumn = cursor.getColumnCount();
            final JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        // org.json treats a null value in put as removing the key, so a NULL
                        // column is missing from the row object instead of appearing as null. For
                        // a row with id 2 and a NULL name, the object is {"id":"2"}, so readers
                        // should use has or opt. If two columns share a name, the later one
                        // overwrites the earlier.
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                    } catch (Exception e) {
                        // A column that getString cannot read is logged and skipped. The rest of
                        // that row, and all following rows, still go into the result.
                        Log.d("ContentValues", e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            // Advancing at the bottom keeps the loop moving. After the last row, isAfterLast turns
            // true and the loop stops.
            cursor.moveToNext();
        }
        // Closed here, so ownership of the cursor passes to this method and the caller must not
        // read from it after the call.
        cursor.close();
        return resultSet;
    }

    /**
     * Returns null when customPaths.json is missing or is not a JSON object.
     */
    public static JSONObject loadCustomPaths(Context context) {
        try {
            // Only the app's internal files directory is searched. A missing file makes FileReader
            // throw, and the catch turns that into null.
            File file = new File(context.getFilesDir(),"customPaths.json");
            // FileReader decodes with the default charset, which is UTF-8 on Android, so the file
            // is read as UTF-8 text.
            FileReader fileReader = new FileReader(file);

            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips the line ending, so each line is re-terminated with "\n", the
                // last one included. Windows-style "\r\n" endings thus become "\n", and the extra
                // whitespace has no effect on JSON parsing.
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();

            String jsonStr = stringBuilder.toString();
            return new JSONObject(jsonStr);

        } catch (Exception e) {
            return null;

        }
    }

    /**
     * Gives 64 lowercase hex characters for the 32-byte digest. Single-digit values are
     * zero-padded, so 0x0a becomes "0a". The input is encoded with the platform default charset,
     * which is UTF-8 on Android.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null input throws NullPointerException here. The catch below handles only
            // NoSuchAlgorithmException, so that exception reaches the caller instead of turning
            // into null.
            byte[] hashBytes = digest.digest(input.getBytes());
            // The capacity of 32 is only an initial size. The builder grows to hold the 64
            // characters that the loop produces.
            StringBuilder sb = new StringBuilder(hashBytes.length);
            for (byte b : hashBytes) {
                // 0xFF & b removes sign extension, so byte -1 formats as ff rather than ffffffff.
                // A one-character result, such as 5 for byte 5, gets a leading 0 and becomes 05,
                // which keeps every byte at two characters.
                sb.append(Integer.toHexString(0xFF & b).length() == 1 ? "0" + Integer.toHexString(0xFF & b) : Integer.toHexString(0xFF & b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // SHA-256 is a standard algorithm that every Java platform must provide, so this
            // branch is not expected to run. If it did, callers would receive null.
            return null;
        }
    }

    /**
     * Needs a context that can host a window; if show() throws, the error is only printed.
     */
    public static void showError(Context context, String message) {
        try {
            // The title and button text are fixed strings; only the message changes between calls.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Ops");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button only closes the dialog. No result is passed back, so a caller
                    // cannot learn when or how the dialog was closed.
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();

            // show() returns at once, so this method does not block. The dialog stays on screen
            // after it returns, and the caller carries on immediately.
            dialog.show();

        } catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The word is inserted into the regex unescaped, so its metacharacters act as pattern syntax.
     * "cat" matches "the cat sat" but not "category".
     */
    static public boolean containsWord(String text, String word) {
        // matches() must cover the whole text, hence the .* on both sides. Because . does not
        // match line terminators by default, a text containing a line break never matches. For
        // example, "a\ncat" gives false for "cat" even though the word stands on its own.
        String pattern = ".*\\b" + word + "\\b.*";
        // A null text throws NullPointerException. A null word does not throw: string
        // concatenation turns it into the four letters of null inside the pattern.
        return text.matches(pattern);
    }

    public final void putArray(String name, JSONArray array) throws JSONException {
        // Puts the array under name, replacing anything stored there. A null array removes the key
        // instead, and a null name makes put throw JSONException.
        config.put(name, array);
    }

    public final void savePasswordObject(JSONObject password) throws JSONException {
        // The key is always "password", so config holds only one password object at a time and
        // each call discards the previous one.
        config.put("password", password);
    }

    /**
     * Overwrites any existing value under the same name.
     */
    public final void putString(String name, String value) throws JSONException {
        // A null value removes the key, because org.json put treats null as removal.
        this.config.put(name, value);
    }

    /**
     * Returns "" on any failure, so callers cannot tell a failed decryption from an empty stored
     * value. It relies on unlock having set passphrase first.
     */
    public final String decryptWithPassphrase(String encryptedPassword) {
        try {
            AesCipher aesCipher = new AesCipher();
            // All key handling and decryption happen inside AesCipher.decrypt. This method only
            // supplies the current passphrase and turns any exception into the empty string.
            return aesCipher.decrypt(encryptedPassword, this.passphrase);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the hex-encoded AES/CBC ciphertext, or null on any failure. That includes an
     * unreadable x.txt, because readKeyConfig then returns "" and the JSONObject parse throws.
     * With PKCS5 padding, 5 UTF-8 bytes give 16 bytes of ciphertext and 16 bytes give 32.
     */
    public final String encrypt(String data) {
        try
        {
            // decrypt uses the same transformation and reads the same x.txt values, which is what
            // lets it turn this output back into the original text.
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // As in decrypt, the key file is read and parsed again on each call. Encrypting many
            // values in a row repeats that file work every time.
            JSONObject keyConfig = new JSONObject(this.readKeyConfig());
            // The "iv" must decode to 16 bytes, and the "key" to 16, 24 or 32 bytes, or init
            // fails.
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(keyConfig.getString("iv"), Base64.DEFAULT));
            SecretKeySpec key = new SecretKeySpec(Base64.decode(keyConfig.getString("key"), Base64.DEFAULT), "AES");

            byte[] encryptedData;
            try {
                aesCipher.init(Cipher.ENCRYPT_MODE, key, iv);
                // The plaintext is encoded as UTF-8 before encryption. A null data string throws
                // NullPointerException here, and the outer catch turns that into null too.
                encryptedData = aesCipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            } catch(Exception e) {
                // The "[encrypt]" message is dropped by the outer catch, so callers only ever see
                // null.
                throw new Exception("[encrypt] " + e.getMessage());
            }

            // Each ciphertext byte becomes two lowercase hex characters, so one 16-byte block
            // becomes 32 characters. That is the form decrypt parses back, two characters at a
            // time.
            return bytesToHex(encryptedData);
        }
        catch (Exception e) {
        }
        return null;
    }

    // Reads the JSON holding the AES key and IV from the encrypted x.txt
    public final String readKeyConfig() {
        try {
            Context applicationContext = getApplicationContext();

            MasterKey.Builder mkb = new MasterKey.Builder(applicationContext);
            // Every file here is opened with the same default key settings; changing them here
            // alone would leave z.txt, y.txt or x.txt unreadable.
            mkb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);

            // build() creates the master key in the Android Keystore on first use and loads it
            // afterwards. The first call of any file method here may therefore be the one that
            // creates it.
            MasterKey mk = mkb.build();
            // Opening fails when x.txt is missing or was not written under this master key. The
            // exception is printed and an empty string is returned below.
            FileInputStream fileInput = new EncryptedFile.Builder(applicationContext, new File(getFilesDir(), "x.txt"), mk, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build().openFileInput();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = -1;
            // Copies the decrypted bytes one at a time until read returns -1 at end of file.
            while ((next = fileInput.read()) != -1) {
                byteArrayOutputStream.write(next);
            }
            // Returned as raw text. decrypt and encrypt parse it as a JSON object and expect
            // Base64 strings under "iv" and "key".
            return new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. decrypt and encrypt pass this empty string to the
        // JSONObject constructor, which throws, so both of them return null.
        return "";
    }

    /**
     * A missing, undecryptable or non-array z.txt all give an empty array, so an empty result does
     * not mean the file holds no entries.
     */
    public final JSONArray loadCachedCategories() {
        try {
            Context applicationContext = getApplicationContext();
            MasterKey.Builder mkb = new MasterKey.Builder(applicationContext);
            mkb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey mk = mkb.build();
            // Same master key and encryption scheme as saveCachedCategories, which writes z.txt.
            // That shared setup is what lets this method read the file back.
            FileInputStream fileInput = new EncryptedFile.Builder(applicationContext, new File(getFilesDir(), "z.txt"), mk, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build().openFileInput();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = -1;
            while ((next = fileInput.read()) != -1) {
                byteArrayOutputStream.write(next);
            }
            // The whole file must hold one JSON array. Any other top-level value makes the
            // constructor throw, and the empty array below is returned.
            return new JSONArray(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));

        } catch(Exception e) {
            e.printStackTrace();
        }
        // A new empty array each time, so callers can add to it without touching stored data.
        return new JSONArray();
    }

    /**
     * Reads y.txt, the file saveCachedPasswords writes, the same way loadCachedCategories reads
     * z.txt: through EncryptedFile under the shared master key, then parsed as one JSON array. A
     * missing file, a decryption failure, or content that is not a JSON array all give an empty
     * array, and the exception is only printed.
     */
    public final JSONArray loadCachedPasswords() {
        try {
            Context applicationContext = getApplicationContext();
            MasterKey.Builder mkb = new MasterKey.Builder(applicationContext);
            mkb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey mk = mkb.build();
            FileInputStream fileInput = new EncryptedFile.Builder(applicationContext, new File(getFilesDir(), "y.txt"), mk, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build().openFileInput();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = -1;
            while ((next = fileInput.read()) != -1) {
                byteArrayOutputStream.write(next);
            }
            // Decoded as UTF-8, which matches the UTF-8 bytes that saveCachedPasswords writes.
            return new JSONArray(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));

        } catch(Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public final void removeEntry(String entry) {
        this.config.remove(entry);
    }

    /**
     * Sets passphrase, which decryptWithPassphrase uses as its key. On any failure the exception is only
     * printed and passphrase keeps its previous value, which is "" until a first successful
     * unlock.
     */
    public final void unlock(String salt) {
        try {
            AesCipher aesCipher = new AesCipher();
            // Two steps run in this order. First, decrypt(secret) opens the stored secret with the
            // x.txt key and IV. Then that plaintext becomes the key argument with which
            // AesCipher.decrypt opens salt. When secret is empty or cannot be decrypted, decrypt
            // returns null, and that null is what AesCipher.decrypt receives. passphrase changes
            // only if that call returns without throwing.
            passphrase = aesCipher.decrypt(salt, this.decrypt(secret));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole content of z.txt with the given array. Failures are only printed.
     */
    public final void saveCachedCategories(JSONArray categories) {
        try {
            Context applicationContext = getApplicationContext();

            MasterKey.Builder mkb = new MasterKey.Builder(applicationContext);
            mkb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey mk = mkb.build();

            // The same z.txt that loadCachedCategories reads, under the same master key settings.
            File file = new File(getFilesDir(), "z.txt");
            EncryptedFile ef = new EncryptedFile.Builder(applicationContext, file, mk, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();
            // Serialized once, before the first attempt, so the retry below writes exactly the
            // same bytes. JSONArray.toString gives compact JSON with no line breaks, and the bytes
            // are UTF-8 to match the reader.
            byte[] categoriesBytes = categories.toString().getBytes(StandardCharsets.UTF_8);
            try {
                // EncryptedFile will not write over an existing file. On every save after the
                // first, this attempt therefore throws, and the delete-and-retry path below does
                // the actual writing.
                FileOutputStream output = ef.openFileOutput();
                output.write(categoriesBytes);
                output.flush();
                output.close();
            } catch(Exception ee) {
                // The file may already exist; remove it and write again
                boolean deleted = file.delete();
                // If the delete fails, nothing is written and the old z.txt stays as it was.
                if(deleted) {
                    // The retry reuses the same EncryptedFile object, which now points at a file
                    // that no longer exists. If this second attempt throws, the exception goes to
                    // the outer catch and is only printed.
                    FileOutputStream output = ef.openFileOutput();
                    output.write(categoriesBytes);
                    output.flush();
                    output.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces y.txt with passwords as compact JSON, through EncryptedFile under the shared master
     * key. EncryptedFile will not open an existing file for writing, so every save after the first
     * fails once, deletes y.txt and writes again. Any failure, including a failed delete, is only
     * printed, and the caller is not told.
     */
    public final void saveCachedPasswords(JSONArray passwords) {
        try {
            Context applicationContext = getApplicationContext();
            MasterKey.Builder mkb = new MasterKey.Builder(applicationContext);
            mkb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey mk = mkb.build();
            File file = new File(getFilesDir(), "y.txt");
            EncryptedFile ef = new EncryptedFile.Builder(applicationContext, file, mk, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();
            // Serialized once so that both attempts write the same bytes; loadCachedPasswords
            // decodes them as UTF-8.
            byte[] passwordsBytes = passwords.toString().getBytes(StandardCharsets.UTF_8);
            try {
                FileOutputStream output = ef.openFileOutput();
                output.write(passwordsBytes);
                output.flush();
                output.close();
            } catch(Exception ee) {
                // The file may already exist; remove it and write again
                boolean deleted = file.delete();
                // If the delete fails, nothing is written and the old y.txt stays as it was.
                if(deleted) {
                    // Reached only when the delete succeeded. The same EncryptedFile object writes
                    // the new content to the now absent file.
                    FileOutputStream output = ef.openFileOutput();
                    output.write(passwordsBytes);
                    output.flush();
                    output.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * Starts as an empty string, not null. getServiceInfo neither reads nor writes it.
   */
  public String value = "";

  /**
   * Maps a free-text service label to a JSONObject holding "image" (an R.drawable id stored as an
   * int), "category" and, in every named branch, "name". Matching is a case-insensitive substring
   * search tried top to bottom, and the first hit returns at once. A new entry must therefore go
   * above any broader key that would also match its label. A null label makes toLowerCase throw;
   * the exception is caught below and the method returns null. An empty label contains none of the
   * keys and gets the default entry at the bottom.
   */
  public static JSONObject getServiceInfo(String service) {
       // A new object is built on every call, so a caller may change the result without affecting
       // later lookups.
       JSONObject serviceInfo = new JSONObject();
       // Each test below lowercases the untouched service argument again, and none of them changes
       // it. The position of a test in the chain therefore alone decides which entry a label
       // receives. The first true test wins, even when a later entry would describe the label
       // better.
       try{
         // toLowerCase() with no Locale argument follows the device's default locale. Keys are
         // written in lower case, so only the label needs folding. Accents are never stripped,
         // which is why several entries list accented and plain spellings side by side.
         if(service.toLowerCase().contains("google")){
             // The "image" value is a generated resource id, valid only for the resources of this
             // build. Keep the label and look it up again rather than storing the number. Read it
             // back with getInt or optInt.
             serviceInfo.put("image", R.drawable.google);
             // Category strings are not checked against anything here. Values used below include
             // website, access, bank, gov, market, travel, magazine, document and internet, and
             // the default branch uses other.
             serviceInfo.put("category", "website");
             // "name" is the canonical key callers see. In many branches it differs from the word
             // that actually matched.
             serviceInfo.put("name", "google");
             return serviceInfo;
         }else if(service.toLowerCase().contains("facebook")){
             // Every matching branch fills the fresh object and returns at once, so the result
             // never mixes keys from two entries. An entry like this one, with a single long key,
             // only needs to stay above any broader key that its own key contains.
             serviceInfo.put("image", R.drawable.facebook);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "facebook");
             return serviceInfo;
         }else if(service.toLowerCase().contains("twitter")){
             serviceInfo.put("image",R.drawable.twitter);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "twitter");
             return serviceInfo;
         }else if(service.toLowerCase().contains("instagram")){
             serviceInfo.put("image", R.drawable.instagram);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "instagram");
             return serviceInfo;
         }else if(service.toLowerCase().contains("linkedin")){
             serviceInfo.put("image", R.drawable.linkedin);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "linkedin");
             return serviceInfo;
         }else if(service.toLowerCase().contains("internet")){
             // Sits near the top, so a label such as "internet banking" stops here before reaching
             // the bank fallback near the end. It is also well above the containsWord test for
             // "net".
             serviceInfo.put("image", R.drawable.internet);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "internet");
             return serviceInfo;
         }else if(service.toLowerCase().contains("weg")){
             // A three-letter plain substring, so it fires wherever those letters appear together
             // inside any longer word that no earlier entry claimed.
             serviceInfo.put("image", R.drawable.weg);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "weg");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bradesco")){
             // A bank entry reached long before the generic bank fallback near the end. A label
             // that contains this key together with a generic word such as "banco" gets this icon
             // rather than the generic one.
             serviceInfo.put("image", R.drawable.bradesco);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "bradesco");
             return serviceInfo;
         }else if(service.toLowerCase().contains("itau") || service.toLowerCase().contains("itaú")){
             // Both the accented and plain spellings are tested because the label is only
             // lower-cased. The stored name is always the plain form.
             serviceInfo.put("image", R.drawable.itau);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "itau");
             return serviceInfo;
         }else if(service.toLowerCase().contains("santander") || service.toLowerCase().contains("sx")){
             // The second key is two letters long and tested early, so any label that contains
             // them together and passed the entries above gets this entry's icon and name.
             serviceInfo.put("image", R.drawable.santander);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "santander");
             return serviceInfo;
         }else if(service.toLowerCase().contains("roteador") || service.toLowerCase().contains("wifi") || service.toLowerCase().contains("wi-fi")){
             // Three spellings lead to one entry, and the name is "wi-fi" whichever of them
             // matched.
             serviceInfo.put("image", R.drawable.roteador);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "wi-fi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("banrisul")){
             serviceInfo.put("image", R.drawable.banrisul);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "banrisul");
             return serviceInfo;
         }else if(service.toLowerCase().contains("apple") || service.toLowerCase().contains("icloud")){
             // Labels with either key share this entry and its single name.
             serviceInfo.put("image", R.drawable.apple);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "apple");
             return serviceInfo;
         }else if(service.toLowerCase().contains("amazon") || (service.toLowerCase().contains("prime") && service.toLowerCase().contains("video")) || (service.toLowerCase().contains("prime") && service.toLowerCase().contains("vídeo"))){
             // Besides the direct key, "prime" together with "video" or "vídeo" anywhere in the
             // label matches. The two words need not be adjacent or in that order.
             serviceInfo.put("image", R.drawable.amazon);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "amazon");
             return serviceInfo;
         }else if(service.toLowerCase().contains("xp")){
             // A two-letter plain substring tested this early claims every remaining label that
             // holds those letters, before all entries below it.
             serviceInfo.put("image", R.drawable.xp);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "xp");
             return serviceInfo;
         }else if(service.toLowerCase().contains("caixa")){
             serviceInfo.put("image", R.drawable.caixa);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "caixa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("celesc")){
             // One of the entries in the gov category. Categories are plain strings chosen per
             // entry, and nothing here checks that similar services share one.
             serviceInfo.put("image", R.drawable.celesc);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "celesc");
             return serviceInfo;
         }else if(service.toLowerCase().contains("github")){
             serviceInfo.put("image", R.drawable.github);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "github");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tiktok")){
             serviceInfo.put("image", R.drawable.tiktok);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "tiktok");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hotmart")){
             serviceInfo.put("image", R.drawable.hotmart);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "hotmart");
             return serviceInfo;
         }else if(service.toLowerCase().contains("microsoft")){
             // Comes before the standalone entries for "teams" and "office". A label naming both
             // this key and one of those words resolves here.
             serviceInfo.put("image", R.drawable.microsoft);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "microsoft");
             return serviceInfo;
         }else if(service.toLowerCase().contains("teams")){
             serviceInfo.put("image", R.drawable.teams);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "teams");
             return serviceInfo;
         }else if(service.toLowerCase().contains("skype")){
             serviceInfo.put("image", R.drawable.skype);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "skype");
             return serviceInfo;
         }else if(service.toLowerCase().contains("livelo")){
             serviceInfo.put("image", R.drawable.livelo);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "livelo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hotel")){
             // Plain substring, so any label with this word inside it, including longer compounds,
             // ends here.
             serviceInfo.put("image", R.drawable.hotel);
             serviceInfo.put("category","access");
             serviceInfo.put("name", "hotel");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mercado pago")){
             // Both this key and the next require the embedded space. A label written as one word
             // passes both and falls through.
             serviceInfo.put("image", R.drawable.mercadopago);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "mercado pago");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mercado livre")){
             serviceInfo.put("image", R.drawable.mercadolivre);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "mercado livre");
             return serviceInfo;
         }else if(service.toLowerCase().contains("netflix")){
             serviceInfo.put("image", R.drawable.netflix);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "netflix");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nubank")){
             // The key contains "bank", but this entry sits long before the generic bank fallback,
             // so these labels keep their own icon and name.
             serviceInfo.put("image", R.drawable.nubank);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "nubank");
             return serviceInfo;
         }else if(service.toLowerCase().contains("c6")){
             // A key made of a letter and a digit, matched as a plain substring like the rest.
             serviceInfo.put("image", R.drawable.c6);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "c6");
             return serviceInfo;
         }else if(service.toLowerCase().contains("olx")){
             serviceInfo.put("image", R.drawable.olx);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "olx");
             return serviceInfo;
         }else if(service.toLowerCase().contains("strava")){
             serviceInfo.put("image", R.drawable.strava);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "strava");
             return serviceInfo;
         }else if(service.toLowerCase().contains("spotify")){
             serviceInfo.put("image", R.drawable.spotify);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "spotify");
             return serviceInfo;
         }else if(service.toLowerCase().contains("unimed")){
             serviceInfo.put("image",R.drawable.unimed);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "unimed");
             return serviceInfo;
         }else if(service.toLowerCase().contains("youtube")){
             serviceInfo.put("image",R.drawable.youtube);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "youtube");
             return serviceInfo;
         }else if(service.toLowerCase().contains("vimeo")){
             serviceInfo.put("image",R.drawable.vimeo);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "vimeo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wechat")){
             serviceInfo.put("image",R.drawable.wechat);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "wechat");
             return serviceInfo;
         }else if(service.toLowerCase().contains("whatsapp")){
             serviceInfo.put("image",R.drawable.netflix);
             serviceInfo.put("category","whatsapp");
             serviceInfo.put("name", "whatsapp");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tinder")){
             serviceInfo.put("image",R.drawable.tinder);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "tinder");
             return serviceInfo;
         }else if(service.toLowerCase().contains("pinterest")){
             serviceInfo.put("image",R.drawable.pinterest);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "pinterest");
             return serviceInfo;
         }else if(service.toLowerCase().contains("myspace")){
             serviceInfo.put("image",R.drawable.myspace);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "myspace");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dribble")){
             serviceInfo.put("image",R.drawable.dribble);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "dribble");
             return serviceInfo;
         }else if(service.toLowerCase().contains("windows")){
             serviceInfo.put("image",R.drawable.windows);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "windows");
             return serviceInfo;
         }else if(service.toLowerCase().contains("chrome")){
             serviceInfo.put("image",R.drawable.chrome);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "chrome");
             return serviceInfo;
         }else if(service.toLowerCase().contains("android")){
             serviceInfo.put("image",R.drawable.android);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "android");
             return serviceInfo;
         }else if(service.toLowerCase().contains("fgts")){
             // A four-letter key without the whole-word check, so the test is true wherever these
             // letters appear together, even inside a longer word. The category is gov.
             serviceInfo.put("image",R.drawable.fgts);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "fgts");
             return serviceInfo;
         }else if(service.toLowerCase().contains("pernambucanas")){
             serviceInfo.put("image",R.drawable.pernambucanas);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "pernambucanas");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "sus")){
             // Uses containsWord rather than contains, as do other short keys further down. Plain
             // contains would also fire on these three letters inside longer ordinary words.
             serviceInfo.put("image",R.drawable.sus);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "sus");
             return serviceInfo;
         }else if(service.toLowerCase().contains("multiplus")){
             serviceInfo.put("image",R.drawable.multiplus);
             serviceInfo.put("category","travel");
             serviceInfo.put("name", "multiplus");
             return serviceInfo;
         }else if(service.toLowerCase().contains("winthor")){
             serviceInfo.put("image",R.drawable.winthor);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "winthor");
             return serviceInfo;
         }else if(service.toLowerCase().contains("donalds")){
             serviceInfo.put("image",R.drawable.donalds);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "donalds");
             return serviceInfo;
         }else if(service.toLowerCase().contains("carrefour")){
             serviceInfo.put("image",R.drawable.carrefour);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "carrefour");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hsbc")){
             serviceInfo.put("image",R.drawable.hsbc);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "hsbc");
             return serviceInfo;
         }else if(service.toLowerCase().contains("banco") && service.toLowerCase().contains("brasil")){
             // Needs both words anywhere in the label, in any order. The stored name is only
             // "brasil". This entry sits far above the bank fallback, which also matches "banco",
             // and above the later "bb" entry, so such labels get this icon instead.
             serviceInfo.put("image",R.drawable.bancobrasil);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "brasil");
             return serviceInfo;
         }else if(service.toLowerCase().contains("globo")){
             serviceInfo.put("image",R.drawable.globo);
             serviceInfo.put("category", "magazine");
             serviceInfo.put("name", "globo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("estadão") || service.toLowerCase().contains("estadao")){
             // Both spellings are tested; the stored name keeps the accent.
             serviceInfo.put("image",R.drawable.estadao);
             serviceInfo.put("category", "magazine");
             serviceInfo.put("name", "estadão");
             return serviceInfo;
         }else if(service.toLowerCase().contains("uber")){
             // A four-letter plain key, so the test is also true inside longer words that contain
             // the same run of letters, such as "tuberculose", as long as no earlier entry claimed
             // the label.
             serviceInfo.put("image",R.drawable.uber);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "uber");
             return serviceInfo;
         }else if(service.toLowerCase().contains("veloe")){
             serviceInfo.put("image",R.drawable.veloe);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "veloe");
             return serviceInfo;
         }else if(service.toLowerCase().contains("isenhas")){
             // The key equals the last segment of this app's package name, so a label naming the
             // app itself gets this icon.
             serviceInfo.put("image",R.drawable.isenhas);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "isenhas");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "gol") || service.toLowerCase().contains("smiles")){
             // "gol" goes through containsWord, while "smiles" is a plain substring. A label with
             // either word gets this icon, the travel category and the name "gol".
             serviceInfo.put("image",R.drawable.gol);
             serviceInfo.put("category","travel");
             serviceInfo.put("name", "gol");
             return serviceInfo;
         }else if(service.toLowerCase().contains("royal") && service.toLowerCase().contains("carribean")){
             // Two-word entries like this one only need both words somewhere in the label.
             // Adjacency and order are not checked.
             serviceInfo.put("image",R.drawable.royalcarribean);
             serviceInfo.put("category","travel");
             serviceInfo.put("name", "royal carribean");
             return serviceInfo;
         }else if(service.toLowerCase().contains("american") && service.toLowerCase().contains("airlines")){
             // Entries keyed on "american" plus a second word are independent of each other. A
             // label containing only "american" matches none of them and moves on.
             serviceInfo.put("image",R.drawable.americanairlines);
             serviceInfo.put("category","travel");
             serviceInfo.put("name", "american airlines");
             return serviceInfo;
         }else if(service.toLowerCase().contains("firefox")){
             serviceInfo.put("image",R.drawable.firefox);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "firefox");
             return serviceInfo;
         }else if(service.toLowerCase().contains("office")){
             // Plain substring, so it also catches longer labels that merely contain the word,
             // provided nothing above matched first.
             serviceInfo.put("image",R.drawable.office);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "office");
             return serviceInfo;
         }else if(service.toLowerCase().contains("kaspersky")){
             serviceInfo.put("image",R.drawable.kaspersky);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "kaspersky");
             return serviceInfo;
         }else if(service.toLowerCase().contains("gmail")){
             // Must stay above the broad "mail" fallback further down. That fallback matches this
             // key too, since the key contains "mail".
             serviceInfo.put("image",R.drawable.gmail);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "gmail");
             return serviceInfo;
         }else if(service.toLowerCase().contains("elektro")){
             serviceInfo.put("image",R.drawable.elektro);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "elektro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("inss")){
             serviceInfo.put("image",R.drawable.inss);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "inss");
             return serviceInfo;
         }else if(service.toLowerCase().contains("pão de açucar") || service.toLowerCase().contains("pão de açúcar") || service.toLowerCase().contains("pao de açucar")){
             // Three spellings map to one entry with a fixed, fully accented name.
             serviceInfo.put("image",R.drawable.paodeacucar);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "pão de açúcar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("estapar")){
             serviceInfo.put("image",R.drawable.estapar);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "estapar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("iphone")){
             serviceInfo.put("image",R.drawable.iphone);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "iphone");
             return serviceInfo;
         }else if(service.toLowerCase().contains("reclame") && service.toLowerCase().contains("aqui")){
             // Two ordinary Portuguese words are tested separately. "aqui" is very common, but the
             // pair only matches when the first word is present as well, in any position.
             serviceInfo.put("image",R.drawable.reclameaqui);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "reclame aqui");
             return serviceInfo;
         }else if(service.toLowerCase().contains("detran")){
             serviceInfo.put("image",R.drawable.detran);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "detran");
             return serviceInfo;
         }else if(service.toLowerCase().contains("livraria") && service.toLowerCase().contains("cultura")){
             // Two words are tested apart. "cultura" alone is a common word and does not match
             // without the first word.
             serviceInfo.put("image",R.drawable.livrariacultura);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "livraria cultura");
             return serviceInfo;
         }else if(service.toLowerCase().contains("iptu")){
             serviceInfo.put("image",R.drawable.iptu);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "iptu");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "veja")){
             // Whole-word test, because these four letters also occur inside unrelated words.
             serviceInfo.put("image",R.drawable.veja);
             serviceInfo.put("category", "magazine");
             serviceInfo.put("name", "veja");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "uol") || service.toLowerCase().contains("pagseguro") || service.toLowerCase().contains("moderninha") || service.toLowerCase().contains("pagbank")){
             // One containsWord key plus three plain ones, all sharing one icon. The stored name
             // is "pagseguro" whichever key matched.
             serviceInfo.put("image",R.drawable.uol);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "pagseguro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ifood")){
             serviceInfo.put("image",R.drawable.ifood);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "ifood");
             return serviceInfo;
         }else if(service.toLowerCase().contains("american") && service.toLowerCase().contains("express")){
             // A label naming both "american" and "airlines" was already taken above, so this pair
             // only sees labels without that combination.
             serviceInfo.put("image",R.drawable.americanexpress);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "american express");
             return serviceInfo;
         }else if(service.toLowerCase().contains("renner")){
             serviceInfo.put("image",R.drawable.renner);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "renner");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nfe")){
             // A three-letter plain key, so the test is true for any label containing those
             // letters in a row, including inside longer words. It is tested before the two-word
             // nota fiscal entry near the end, which therefore only sees labels without these
             // letters.
             serviceInfo.put("image",R.drawable.nfe);
             serviceInfo.put("category","gov");
             serviceInfo.put("name", "nfe");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cybelar")){
             serviceInfo.put("image",R.drawable.cybelar);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "cybelar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("e-titulo") || service.toLowerCase().contains("e-título") || service.toLowerCase().contains("etitulo")){
             // Three spellings, with and without the hyphen and accent, lead to one document
             // entry.
             serviceInfo.put("image",R.drawable.etitulo);
             serviceInfo.put("category","document");
             serviceInfo.put("name", "e-titulo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("snapchat")){
             serviceInfo.put("image",R.drawable.snapchat);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "snapchat");
             return serviceInfo;
         }else if(service.toLowerCase().contains("paypal")){
             serviceInfo.put("image",R.drawable.paypal);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "paypal");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "latam")){
             // Whole-word test through containsWord. Digits and underscore count as word
             // characters, so the key followed directly by a digit fails it. The same key followed
             // by a hyphen, a space or the end of the label passes.
             serviceInfo.put("image",R.drawable.latam);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "latam");
             return serviceInfo;
         }else if(service.toLowerCase().contains("99")){
             // A digit-only key, so any label containing two consecutive nines that reached this
             // point lands here. For example, "conta 1999" matches.
             serviceInfo.put("image",R.drawable.nove);
             serviceInfo.put("category","travel");
             serviceInfo.put("name", "99");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "copel")){
             serviceInfo.put("image",R.drawable.copel);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "copel");
             return serviceInfo;
         }else if(service.toLowerCase().contains("coursera")){
             serviceInfo.put("image",R.drawable.coursera);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "coursera");
             return serviceInfo;
         }else if(service.toLowerCase().contains("udemy")){
             serviceInfo.put("image",R.drawable.udemy);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "udemy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("vitreo")){
             serviceInfo.put("image",R.drawable.vitreo);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "vitreo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("shopee")){
             serviceInfo.put("image",R.drawable.shopee);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "shopee");
             return serviceInfo;
         }else if(service.toLowerCase().contains("skyscanner")){
             // This key contains "scanner", while the later cam-scanner pair also needs "cam",
             // which these labels do not have. Labels containing this key therefore stop here
             // without competition from that pair.
             serviceInfo.put("image",R.drawable.skyscanner);
             serviceInfo.put("category","travel");
             serviceInfo.put("name", "skyscanner");
             return serviceInfo;
         }else if(service.toLowerCase().contains("assai") || service.toLowerCase().contains("assaí")){
             // Accented and plain spellings are both tested, and the stored name is always the
             // plain form. Any label that contains either spelling, even inside a longer word,
             // stops here.
             serviceInfo.put("image",R.drawable.assai);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "assai");
             return serviceInfo;
         }else if(service.toLowerCase().contains("locaweb")){
             serviceInfo.put("image",R.drawable.locaweb);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "locaweb");
             return serviceInfo;
         }else if(service.toLowerCase().contains("vestcasa") || service.toLowerCase().contains("vest casa")){
             // The spaced form contains "casa" as a whole word, which the home fallback near the
             // end would also accept. This entry comes first, so such labels keep this icon.
             serviceInfo.put("image",R.drawable.vestcasa);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "vestcasa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("shell") || service.toLowerCase().contains("she'll")){
             // The apostrophe variant is listed separately because the label is not cleaned before
             // matching.
             serviceInfo.put("image",R.drawable.shell);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "shell");
             return serviceInfo;
         }else if(service.toLowerCase().contains("picpay")){
             serviceInfo.put("image",R.drawable.picpay);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "picpay");
             return serviceInfo;
         }else if(service.toLowerCase().contains("magazine luiza") || service.toLowerCase().contains("magalu")){
             serviceInfo.put("image",R.drawable.magalu);
             serviceInfo.put("category","market");
             // The short form and the full two-word form share one entry. The name is always the
             // full form.
             serviceInfo.put("name", "magazine luiza");
             return serviceInfo;
         }else if(service.toLowerCase().contains("groupon")){
             serviceInfo.put("image",R.drawable.groupon);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "groupon");
             return serviceInfo;
         }else if(service.toLowerCase().contains("camicado")){
             serviceInfo.put("image",R.drawable.camicado);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "camicado");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ipiranga") || service.toLowerCase().contains("abastece aí") || service.toLowerCase().contains("abastece ai")){
             // Both the accented and plain form of the two-word alternative are listed, and the
             // space between the words is required.
             serviceInfo.put("image",R.drawable.ipiranga);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "ipiranga");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cadence")){
             // The plain key is also an ordinary English word, so labels that use the word in
             // another sense match as well.
             serviceInfo.put("image",R.drawable.cadence);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "cadence");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "visa")){
             // Whole-word test, because these four letters occur inside common words.
             serviceInfo.put("image",R.drawable.visa);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "visa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("aliexpress") || service.toLowerCase().contains("ali express")){
             serviceInfo.put("image",R.drawable.aliexpress);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "aliexpress");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sicoob")){
             serviceInfo.put("image",R.drawable.sicoob);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "sicoob");
             return serviceInfo;
         }else if(service.toLowerCase().contains("serasa")){
             serviceInfo.put("image",R.drawable.serasa);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "serasa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("directv")){
             serviceInfo.put("image",R.drawable.directv);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "directv");
             return serviceInfo;
         }else if(service.toLowerCase().contains("supergasbras")){
             serviceInfo.put("image",R.drawable.supergasbras);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "supergasbras");
             return serviceInfo;
         }else if(service.toLowerCase().contains("outlook")){
             // An ordinary English word used as a plain key. It does not contain "mail", so these
             // labels never depend on the placement of the mail fallback.
             serviceInfo.put("image",R.drawable.outlook);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "outlook");
             return serviceInfo;
         }else if(service.toLowerCase().contains("registrobr") || service.toLowerCase().contains("registro br") || service.toLowerCase().contains("registro.br")){
             // Three separators are accepted: none, a space, or a dot. The stored name uses the
             // dot.
             serviceInfo.put("image",R.drawable.registrobr);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "registro.br");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sebrae")){
             serviceInfo.put("image",R.drawable.sebrae);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "sebrae");
             return serviceInfo;
         }else if(service.toLowerCase().contains("midea")){
             serviceInfo.put("image", R.drawable.midea);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "midea");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bitwarden")){
             serviceInfo.put("image",R.drawable.bitwarden);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "bitwarden");
             return serviceInfo;
         }else if(service.toLowerCase().contains("safeincloud")){
             serviceInfo.put("image",R.drawable.safeincloud);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "safeincloud");
             return serviceInfo;
         }else if(service.toLowerCase().contains("disney")){
             serviceInfo.put("image",R.drawable.disney);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "disney");
             return serviceInfo;
         }else if(service.toLowerCase().contains("twilio")){
             serviceInfo.put("image",R.drawable.twilio);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "twilio");
             return serviceInfo;
         }else if(service.toLowerCase().contains("codepen")){
             serviceInfo.put("image",R.drawable.codepen);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "codepen");
             return serviceInfo;
         }else if(service.toLowerCase().contains("banese")){
             serviceInfo.put("image",R.drawable.banese);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "banese");
             return serviceInfo;
         }else if(service.toLowerCase().contains("fifa")){
             serviceInfo.put("image",R.drawable.fifa);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "fifa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("kabum")){
             serviceInfo.put("image",R.drawable.kabum);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "kabum");
             return serviceInfo;
         }else if(service.toLowerCase().contains("chevrolet")){
             serviceInfo.put("image",R.drawable.chevrolet);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "chevrolet");
             return serviceInfo;
         }else if(service.toLowerCase().contains("petz")){
             serviceInfo.put("image",R.drawable.petz);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "petz");
             return serviceInfo;
         }else if(service.toLowerCase().contains("star+") || service.toLowerCase().contains("starplus") || service.toLowerCase().contains("star plus") || service.toLowerCase().contains("star +")){
             // Four spellings are accepted, with and without the plus sign and space, and all give
             // the same name.
             serviceInfo.put("image",R.drawable.starplus);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "starplus");
             return serviceInfo;
         }else if(service.toLowerCase().contains("iptv")){
             serviceInfo.put("image",R.drawable.iptv);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "iptv");
             return serviceInfo;
         }else if(service.toLowerCase().contains("zendesk")){
             serviceInfo.put("image",R.drawable.zendesk);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "zendesk");
             return serviceInfo;
         }else if(service.toLowerCase().contains("safe2pay")){
             serviceInfo.put("image",R.drawable.safe2pay);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "safe2pay");
             return serviceInfo;
         }else if(service.toLowerCase().contains("riachuelo")){
             serviceInfo.put("image",R.drawable.riachuelo);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "riachuelo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("shutterstock")){
             serviceInfo.put("image",R.drawable.shutterstock);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "shutterstock");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lello")){
             serviceInfo.put("image",R.drawable.lello);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "lello");
             return serviceInfo;
         }else if(service.toLowerCase().contains("booking")){
             // An ordinary English word used as a plain key. Any label containing it that reached
             // this point takes this entry, even when the word is only part of a longer phrase.
             serviceInfo.put("image",R.drawable.booking);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "booking");
             return serviceInfo;
         }else if(service.toLowerCase().contains("brainly")){
             serviceInfo.put("image",R.drawable.brainly);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "brainly");
             return serviceInfo;
         }else if(service.toLowerCase().contains("waze")){
             serviceInfo.put("image",R.drawable.waze);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "waze");
             return serviceInfo;
         }else if(service.toLowerCase().contains("oakley")){
             serviceInfo.put("image",R.drawable.oakley);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "oakley");
             return serviceInfo;
         }else if(service.toLowerCase().contains("pet") && service.toLowerCase().contains("love")){
             // Both fragments are plain substrings tested separately, so the joined one-word
             // spelling satisfies both, and so does a label where they appear apart or in the
             // other order. "pet" is short enough to occur inside longer words as well.
             serviceInfo.put("image",R.drawable.petlove);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "petlove");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sandvik")){
             serviceInfo.put("image",R.drawable.sandvik);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "sandvik");
             return serviceInfo;
         }else if(service.toLowerCase().contains("anhanguera")){
             serviceInfo.put("image",R.drawable.anhanguera);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "anhanguera");
             return serviceInfo;
         }else if(service.toLowerCase().contains("paytrack")){
             serviceInfo.put("image",R.drawable.paytrack);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "paytrack");
             return serviceInfo;
         }else if(service.toLowerCase().contains("calendly")){
             serviceInfo.put("image",R.drawable.calendly);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "calendly");
             return serviceInfo;
         }else if(service.toLowerCase().contains("casan")){
             serviceInfo.put("image",R.drawable.casan);
             serviceInfo.put("category","gov");
             serviceInfo.put("name", "casan");
             // A five-letter plain key, so the test is also true for longer words that contain it,
             // such as "casando". The category is gov.
             return serviceInfo;
         }else if(service.toLowerCase().contains("senai")){
             serviceInfo.put("image",R.drawable.senai);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "senai");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mercantil")){
             serviceInfo.put("image",R.drawable.mercantil);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "mercantil");
             return serviceInfo;
         }else if(service.toLowerCase().contains("decathlon")){
             serviceInfo.put("image",R.drawable.decathlon);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "decathlon");
             return serviceInfo;
         }else if(service.toLowerCase().contains("slack")){
             serviceInfo.put("image",R.drawable.slack);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "slack");
             return serviceInfo;
         }else if(service.toLowerCase().contains("meu") && service.toLowerCase().contains("dinheiro")){
             // Two ordinary words, checked independently anywhere in the label.
             serviceInfo.put("image",R.drawable.meudinheiro);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "meu dinheiro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("jbl")){
             serviceInfo.put("image",R.drawable.jbl);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "jbl");
             return serviceInfo;
         }else if(service.toLowerCase().contains("loja") && service.toLowerCase().contains("flash")){
             // Must stay above the generic "loja" fallback near the end, which would otherwise
             // take labels containing both words.
             serviceInfo.put("image",R.drawable.lojaflash);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "loja flash");
             return serviceInfo;
         }else if(service.toLowerCase().contains("imovel") && service.toLowerCase().contains("web")){
             // Two fragments are tested apart, and the joined spelling contains both. "web" alone
             // is common, so the pair matches only when the first word is also present. A spelling
             // with an accent on the first word does not contain the plain fragment.
             serviceInfo.put("image",R.drawable.imovelweb);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "imovel web");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sodexo")){
             serviceInfo.put("image",R.drawable.sodexo);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "sodexo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("embrapa")){
             serviceInfo.put("image",R.drawable.embrapa);
             serviceInfo.put("category","gov");
             serviceInfo.put("name", "embrapa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("e") && service.toLowerCase().contains("cidadania")){
             serviceInfo.put("image",R.drawable.ecidadania);
             serviceInfo.put("category","gov");
             serviceInfo.put("name", "cidadania");
             return serviceInfo;
         }else if(service.toLowerCase().contains("passaí") || service.toLowerCase().contains("passai")){
             serviceInfo.put("image",R.drawable.passai);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "passai");
             return serviceInfo;
         }else if(service.toLowerCase().contains("afinz")){
             serviceInfo.put("image",R.drawable.afinz);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "afinz");
             return serviceInfo;
         }else if(service.toLowerCase().contains("huawei")){
             serviceInfo.put("image",R.drawable.huawei);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "huawei");
             return serviceInfo;
         }else if(service.toLowerCase().contains("drogasil")){
             serviceInfo.put("image",R.drawable.drogasil);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "drogasil");
             return serviceInfo;
         }else if(service.toLowerCase().contains("farfetch")){
             serviceInfo.put("image",R.drawable.farfetch);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "farfetch");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dotz")){
             serviceInfo.put("image",R.drawable.dotz);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "dotz");
             return serviceInfo;
         }else if(service.toLowerCase().contains("zencard")){
             // The key ends in "card", and this entry comes before the generic card fallback, so
             // these labels keep their own icon.
             serviceInfo.put("image",R.drawable.zencard);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "zencard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sintegra")){
             serviceInfo.put("image",R.drawable.sintegra);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "sintegra");
             return serviceInfo;
         }else if(service.toLowerCase().contains("milanote")){
             serviceInfo.put("image",R.drawable.milanote);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "milanote");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sips")){
             serviceInfo.put("image",R.drawable.sips);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "sips");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cdl")){
             // A three-letter plain key. The test is true wherever these letters appear together,
             // including inside a longer label.
             serviceInfo.put("image",R.drawable.cdl);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "cdl");
             return serviceInfo;
         }else if(service.toLowerCase().contains("green") && service.toLowerCase().contains("card")){
             // Both words are needed, anywhere in the label and in any order. The pair comes
             // before the generic card fallback, which would otherwise take every label containing
             // "card".
             serviceInfo.put("image",R.drawable.greencard);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "green card");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tok") && service.toLowerCase().contains("stok")){
             serviceInfo.put("image",R.drawable.tokstok);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "tokstok");
             return serviceInfo;
         }else if(service.toLowerCase().contains("viva") && service.toLowerCase().contains("real")){
             // Both words are common, and the entry needs both, so a label with only one of them
             // goes on down the chain. "real" also occurs inside longer words such as "realidade",
             // and the test accepts that.
             serviceInfo.put("image",R.drawable.vivareal);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "viva real");
             return serviceInfo;
         }else if(service.toLowerCase().contains("catarse")){
             serviceInfo.put("image",R.drawable.catarse);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "catarse");
             return serviceInfo;
         }else if(service.toLowerCase().contains("warren")){
             // The key is also an ordinary English word, so labels that use it in another sense
             // match too.
             serviceInfo.put("image",R.drawable.warren);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "warren");
             return serviceInfo;
         }else if(service.toLowerCase().contains("finclass")){
             serviceInfo.put("image",R.drawable.finclass);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "finclass");
             return serviceInfo;
         }else if(service.toLowerCase().contains("banqi")){
             serviceInfo.put("image",R.drawable.banqi);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "banqi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dropbox")){
             serviceInfo.put("image",R.drawable.dropbox);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "dropbox");
             return serviceInfo;
         }else if(service.toLowerCase().contains("kroton")){
             serviceInfo.put("image",R.drawable.kroton);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "kroton");
             return serviceInfo;
         }else if(service.toLowerCase().contains("disal")){
             serviceInfo.put("image",R.drawable.disal);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "disal");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ponto") && service.toLowerCase().contains("frio")){
             // The name is stored joined, without a space, unlike most two-word entries here,
             // which keep the space in their name.
             serviceInfo.put("image",R.drawable.pontofrio);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "pontofrio");
             return serviceInfo;
         }else if(service.toLowerCase().contains("digio")){
             serviceInfo.put("image",R.drawable.digio);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "digio");
             return serviceInfo;
         }else if(service.toLowerCase().contains("starbucks")){
             serviceInfo.put("image",R.drawable.starbucks);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "starbucks");
             return serviceInfo;
         }else if(service.toLowerCase().contains("organizze")){
             serviceInfo.put("image",R.drawable.organizze);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "organizze");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ricardo") && service.toLowerCase().contains("eletro")){
             serviceInfo.put("image",R.drawable.ricardoeletro);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "ricardo eletro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("philips")){
             serviceInfo.put("image",R.drawable.philips);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "philips");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sisreg")){
             serviceInfo.put("image",R.drawable.sisreg);
             serviceInfo.put("category","gov");
             serviceInfo.put("name", "sisreg");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hapvida")){
             serviceInfo.put("image",R.drawable.hapvida);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "hapvida");
             return serviceInfo;
         }else if(service.toLowerCase().contains("docusign")){
             serviceInfo.put("image",R.drawable.docusign);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "docusign");
             return serviceInfo;
         }else if(service.toLowerCase().contains("authy")){
             serviceInfo.put("image",R.drawable.authy);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "authy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("active") && service.toLowerCase().contains("campaign")){
             // Two common English words are tested apart, so a label needs both to match. The
             // stored name keeps the space.
             serviceInfo.put("image",R.drawable.activecampaign);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "active campaign");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ipad")){
             serviceInfo.put("image",R.drawable.ipad);
             serviceInfo.put("category","access");
             serviceInfo.put("name", "ipad");
             return serviceInfo;
         }else if(service.toLowerCase().contains("evino")){
             serviceInfo.put("image",R.drawable.evino);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "evino");
             return serviceInfo;
         }else if(service.toLowerCase().contains("delivery")){
             // A common English word used as a plain key. Any label containing it that reached
             // this point gets this icon and the website category.
             serviceInfo.put("image",R.drawable.delivery);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "delivery");
             return serviceInfo;
         }else if(service.toLowerCase().contains("madero")){
             serviceInfo.put("image",R.drawable.madero);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "madero");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tumblr")){
             serviceInfo.put("image",R.drawable.tumblr);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "tumblr");
             return serviceInfo;
         }else if(service.toLowerCase().contains("getnet")){
             // The key contains "net", but it is tested long before the whole-word net entry. That
             // entry would not accept it anyway, because letters surround "net" in this key.
             serviceInfo.put("image",R.drawable.getnet);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "getnet");
             return serviceInfo;
         }else if(service.toLowerCase().contains("i2go")){
             serviceInfo.put("image",R.drawable.i2go);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "i2go");
             return serviceInfo;
         }else if(service.toLowerCase().contains("adplexity")){
             serviceInfo.put("image",R.drawable.adplexity);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "adplexity");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bmw")){
             serviceInfo.put("image",R.drawable.bmw);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "bmw");
             return serviceInfo;
         }else if(service.toLowerCase().contains("deezer")){
             serviceInfo.put("image",R.drawable.deezer);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "deezer");
             return serviceInfo;
         }else if(service.toLowerCase().contains("webmotors")){
             serviceInfo.put("image",R.drawable.webmotors);
             serviceInfo.put("category", "webmotors");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wemobi")){
             serviceInfo.put("image",R.drawable.wemobi);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "wemobi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("porto seguro") || service.toLowerCase().contains("portoseguro")){
             // The spaced and joined forms both match, and the stored name keeps the space.
             // "seguro" on its own, a common word, matches neither form.
             serviceInfo.put("image",R.drawable.portoseguro);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "porto seguro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("droga raia")){
             // Only the spaced form is tested, so a joined spelling of the two words does not
             // match this entry.
             serviceInfo.put("image",R.drawable.drogaraia);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "droga raia");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bitcoin")){
             serviceInfo.put("image",R.drawable.bitcoin);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "bitcoin");
             return serviceInfo;
         }else if(service.toLowerCase().contains("canva")){
             serviceInfo.put("image",R.drawable.canva);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "canva");
             return serviceInfo;
         }else if(service.toLowerCase().contains("giassi")){
             serviceInfo.put("image",R.drawable.giassi);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "giassi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("necton")){
             serviceInfo.put("image",R.drawable.necton);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "necton");
             return serviceInfo;
         }else if(service.toLowerCase().contains("comprocard") || service.toLowerCase().contains("compro card")){
             // Spaced and unspaced forms are both listed. This entry sits above the generic card
             // fallback, which would also match them.
             serviceInfo.put("image",R.drawable.comprocard);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "comprocard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tesouro")){
             serviceInfo.put("image",R.drawable.tesourodireto);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "tesouro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("fliper")){
             serviceInfo.put("image",R.drawable.fliper);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "fliper");
             return serviceInfo;
         }else if(service.toLowerCase().contains("easynvest")){
             serviceInfo.put("image",R.drawable.easynvest);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","easynvest");
             return serviceInfo;
         }else if(service.toLowerCase().contains("doutore")){
             serviceInfo.put("image",R.drawable.doutore);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "doutore");
             return serviceInfo;
         }else if(service.toLowerCase().contains("modalmais") || service.toLowerCase().contains("modal mais")){
             // Spaced and unspaced forms share one entry; the name keeps the space.
             serviceInfo.put("image",R.drawable.modalmais);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "modal mais");
             return serviceInfo;
         }else if(service.toLowerCase().contains("genbit")){
             serviceInfo.put("image",R.drawable.genbit);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "genbit");
             return serviceInfo;
         }else if(service.toLowerCase().contains("iplace")){
             serviceInfo.put("image",R.drawable.iplace);
             serviceInfo.put("category","market");
             serviceInfo.put("name","iplace");
             return serviceInfo;
         }else if(service.toLowerCase().contains("prevent")){
             // An ordinary English word used as a plain key, so longer words such as "prevention"
             // also make the test true.
             serviceInfo.put("image",R.drawable.prevent);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "prevent");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bv")){
             // A two-letter plain key tested ahead of most of the list. Any remaining label with
             // these letters side by side, even inside a word, takes this bank entry.
             serviceInfo.put("image",R.drawable.bv);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "bv");
             return serviceInfo;
         }else if(service.toLowerCase().contains("extra")){
             // A common word used as a plain key, so longer words that start with it, such as
             // "extrato", also make the test true.
             serviceInfo.put("image",R.drawable.extra);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "extra");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "polo")){
             // Whole-word tests here and in the next entry, because both keys are short enough to
             // occur inside other words.
             serviceInfo.put("image",R.drawable.polo);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "polo");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "rico")){
             serviceInfo.put("image",R.drawable.rico);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "rico");
             return serviceInfo;
         }else if(service.toLowerCase().contains("recargapay") || service.toLowerCase().contains("recarga pay")){
             // Spaced and unspaced forms share one entry; the name keeps the space.
             serviceInfo.put("image",R.drawable.recargapay);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "recarga pay");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lenovo")){
             serviceInfo.put("image",R.drawable.lenovo);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "lenovo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("miband") || service.toLowerCase().contains("mi band")){
             // Spaced and unspaced forms share one entry; the name is the unspaced form.
             serviceInfo.put("image",R.drawable.miband);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "miband");
             return serviceInfo;
         }else if(service.toLowerCase().contains("zoom")){
             // A common word used as a plain key. Any label that contains it, whatever else the
             // label names, stops here if nothing above matched.
             serviceInfo.put("image",R.drawable.zoom);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "zoom");
             return serviceInfo;
         }else if(service.toLowerCase().contains("leroy")){
             serviceInfo.put("image",R.drawable.leroymerlin);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "leroy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("c & a") || service.toLowerCase().contains("c&a")){
             // Both the spaced and compact forms of the ampersand spelling are accepted. The name
             // is the compact form.
             serviceInfo.put("image",R.drawable.cea);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "c&a");
             return serviceInfo;
         }
         else if(service.toLowerCase().contains("receita federal")){
             // Needs the exact two-word phrase with a single space. The words in another order, or
             // joined together, do not match.
             serviceInfo.put("image",R.drawable.receitafederal);
             serviceInfo.put("category","gov");
             serviceInfo.put("name", "receita federal");
             return serviceInfo;
         }else if(service.toLowerCase().contains("americanas")){
             // This key contains "american", but it reaches its own entry only because none of the
             // paired second words above is present.
             serviceInfo.put("image",R.drawable.americanas);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "americanas");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dermaclub") || service.toLowerCase().contains("derma club")){
             serviceInfo.put("image",R.drawable.dermaclub);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "derma club");
             return serviceInfo;
         }else if(service.toLowerCase().contains("twitch")){
             serviceInfo.put("image",R.drawable.twitch);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "twitch");
             return serviceInfo;
         }else if(service.toLowerCase().contains("btg")){
             serviceInfo.put("image",R.drawable.btg);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "btg");
             return serviceInfo;
         }else if(service.toLowerCase().contains("trigg")){
             serviceInfo.put("image",R.drawable.trigg);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "trigg");
             return serviceInfo;
         }else if(service.toLowerCase().contains("neteller")){
             serviceInfo.put("image",R.drawable.neteller);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "neteller");
             return serviceInfo;
         }else if(service.toLowerCase().contains("neon")){
             // A plain four-letter key, so the test is also true for longer words that contain it.
             serviceInfo.put("image",R.drawable.neon);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "neon");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hipercard")){
             // The key ends in "card" and precedes the generic card fallback, so its labels keep
             // this icon.
             serviceInfo.put("image",R.drawable.hipercard);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "hipercard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("behance")){
             serviceInfo.put("image",R.drawable.behance);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "behance");
             return serviceInfo;
         }else if(service.toLowerCase().contains("brb")){
             // A three-letter plain key. Being short, it can match inside an unrelated longer
             // word, and it sits above every generic fallback, so such labels get this bank entry.
             serviceInfo.put("image",R.drawable.brb);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","brb");
             return serviceInfo;
         }else if(service.toLowerCase().contains("xbox")){
             serviceInfo.put("image",R.drawable.xbox);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "xbox");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ea games")){
             // The key includes the space, so the test needs the two parts separated by exactly
             // one space, and the stored name keeps it. The next entry stores its name joined even
             // though its key has a space.
             serviceInfo.put("image",R.drawable.eagames);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","ea games");
             return serviceInfo;
         }else if(service.toLowerCase().contains("epic games")){
             serviceInfo.put("image",R.drawable.epicgames);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "epicgames");
             return serviceInfo;
         }else if(service.toLowerCase().contains("steam")){
             serviceInfo.put("image",R.drawable.steam);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "steam");
             return serviceInfo;
         }else if(service.toLowerCase().contains("discord")){
             serviceInfo.put("image",R.drawable.discord);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "discord");
             return serviceInfo;
         }else if(service.toLowerCase().contains("blizzard")){
             serviceInfo.put("image", R.drawable.blizzard);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","blizzard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sorocred")){
             serviceInfo.put("image",R.drawable.sorocred);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name","sorocred");
             return serviceInfo;
         }else if(service.toLowerCase().contains("fast") && service.toLowerCase().contains("shop")){
             // Two common English fragments are tested apart. "shop" also appears inside longer
             // words, and the pair only needs both to be present somewhere.
             serviceInfo.put("image",R.drawable.fastshop);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "fast shop");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lucky") && service.toLowerCase().contains("vitamin")){
             serviceInfo.put("image",R.drawable.luckyvitamin);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "lucky vitamin");
             return serviceInfo;
         }else if(service.toLowerCase().contains("clubinho") && service.toLowerCase().contains("ofertas")){
             serviceInfo.put("image", R.drawable.clubinhodeofertas);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "clubinho ofertas");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cssj")){
             serviceInfo.put("image", R.drawable.cssj);
             serviceInfo.put("category","market");
             serviceInfo.put("name", "cssj");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bap") && (service.toLowerCase().contains("condominio") || service.toLowerCase().contains("condomínio"))){
             // A three-letter fragment plus either spelling of the Portuguese word condominio,
             // with or without the accent. The stored name is that word alone, without the first
             // fragment.
             serviceInfo.put("image", R.drawable.bap);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "condominio");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hp")){
             // A two-letter plain key, so the test is true for any label with those letters side
             // by side, even inside words. This late in the list, it only sees labels that no
             // earlier entry took.
             serviceInfo.put("image", R.drawable.hp);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","hp");
             return serviceInfo;
         }else if(service.toLowerCase().contains("siref")){
             serviceInfo.put("image",R.drawable.siref);
             serviceInfo.put("category","gov");
             serviceInfo.put("name","siref");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sigesp")){
             serviceInfo.put("image",R.drawable.sigesp);
             serviceInfo.put("category","gov");
             serviceInfo.put("name","sigesp");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "amil")){
             // Whole-word test, because the key also occurs inside common longer words. With
             // containsWord, "familia" does not match, since letters surround the key there.
             serviceInfo.put("image",R.drawable.amil);
             serviceInfo.put("category","market");
             serviceInfo.put("name","amil");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "alelo")){
             serviceInfo.put("image",R.drawable.alelo);
             serviceInfo.put("category","market");
             serviceInfo.put("name","alelo");
             return serviceInfo;
         }
         else if(service.toLowerCase().contains("airbnb") || service.toLowerCase().contains("airb&b")){
             // The second spelling uses an ampersand in place of one letter, and contains() takes
             // it literally. This entry must stay above the next one, because the next entry's
             // three-letter key is contained in the one-word spelling tested here.
             serviceInfo.put("image",R.drawable.airbnb);
             serviceInfo.put("category","travel");
             serviceInfo.put("name","airbnb");
             return serviceInfo;
         }
         else if(service.toLowerCase().contains("binance") || service.toLowerCase().contains("bnb")){
             serviceInfo.put("image",R.drawable.binance);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","binance");
             return serviceInfo;
         }else if(service.toLowerCase().contains("amais") || service.toLowerCase().contains("a+")){
             // "a+" is a plain substring too, so any label with an a directly followed by a plus
             // sign lands here.
             serviceInfo.put("image",R.drawable.amaissaude);
             serviceInfo.put("category","market");
             serviceInfo.put("name","amais");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bronstein")){
             serviceInfo.put("image",R.drawable.bronstein);
             serviceInfo.put("category","market");
             serviceInfo.put("name","bronstein");
             return serviceInfo;
         }else if(service.toLowerCase().contains("icatu")){
             serviceInfo.put("image",R.drawable.icatu);
             serviceInfo.put("category","market");
             serviceInfo.put("name","icatu");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lafe")){
             serviceInfo.put("image",R.drawable.lafe);
             serviceInfo.put("category","market");
             serviceInfo.put("name","lafe");
             return serviceInfo;
         }else if(service.toLowerCase().contains("kalunga")){
             serviceInfo.put("image",R.drawable.kalunga);
             serviceInfo.put("category","market");
             serviceInfo.put("name","kalunga");
             return serviceInfo;
         }else if(service.toLowerCase().contains("perinatal")){
             serviceInfo.put("image",R.drawable.perinatal);
             serviceInfo.put("category","market");
             serviceInfo.put("name","perinatal");
             return serviceInfo;
         }else if(service.toLowerCase().contains("atomic")){
             serviceInfo.put("image",R.drawable.atomic);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","atomic");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hbo")){
             serviceInfo.put("image",R.drawable.hbo);
             serviceInfo.put("category","website");
             serviceInfo.put("name","hbo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("oktoplus")){
             serviceInfo.put("image", R.drawable.oktoplus);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name","oktoplus");
             return serviceInfo;
         }else if(service.toLowerCase().contains("calcard")){
             serviceInfo.put("image", R.drawable.calcard);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name","calcard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("profit")) {
             // An ordinary English word used as a plain key, so longer words that contain it, such
             // as "profitable", also make the test true.
             serviceInfo.put("image", R.drawable.profit);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "profit");
             return serviceInfo;
         }else if(service.toLowerCase().contains("e-saude")) {
             // The hyphenated key is required here. A label with only "saude" goes on to the
             // generic health fallback, which stores the same name "saude" with a different icon.
             serviceInfo.put("image", R.drawable.esaude);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "saude");
             return serviceInfo;
         }else if(service.toLowerCase().contains("shoptime")){
             serviceInfo.put("image", R.drawable.shoptime);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","shoptime");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dafiti")){
             serviceInfo.put("image", R.drawable.dafiti);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","dafiti");
             return serviceInfo;
         }else if(service.toLowerCase().contains("poupa") && service.toLowerCase().contains("tempo")){
             // Both words are tested apart, so the joined spelling is accepted as well. The name
             // is stored with a space.
             serviceInfo.put("image",R.drawable.poupatempo);
             serviceInfo.put("category","gov");
             serviceInfo.put("name","poupa tempo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("uninove")){
             serviceInfo.put("image",R.drawable.uninove);
             serviceInfo.put("category","website");
             serviceInfo.put("name","uninove");
             return serviceInfo;
         }else if(service.toLowerCase().contains("banqu")){
             // A five-letter key that is separate from the earlier key ending in i; the two lead
             // to different entries with different icons.
             serviceInfo.put("image",R.drawable.banqu);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","banqu");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cetelem")){
             serviceInfo.put("image",R.drawable.cetelem);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","cetelem");
             return serviceInfo;
         }else if(service.toLowerCase().contains("koerich")){
             serviceInfo.put("image",R.drawable.koerich);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "koerich");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cassol")){
             serviceInfo.put("image",R.drawable.cassol);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "cassol");
             return serviceInfo;
         }else if(service.toLowerCase().contains("adobe")){
             serviceInfo.put("image", R.drawable.adobe);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "adobe");
             return serviceInfo;
         }else if(service.toLowerCase().contains("angeloni")){
             serviceInfo.put("image", R.drawable.angeloni);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","angeloni");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nespresso")){
             serviceInfo.put("image", R.drawable.nespresso);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","nespresso");
             return serviceInfo;
         }else if(service.toLowerCase().contains("yamaha") || service.toLowerCase().contains("treynar")){
             // Either key leads here, and both store the first key as the name.
             serviceInfo.put("image", R.drawable.yamaha);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "yamaha");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mcafee")){
             serviceInfo.put("image", R.drawable.mcafee);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","mcafee");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hostgator")){
             serviceInfo.put("image",R.drawable.hostgator);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","hostgator");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tricard")){
             serviceInfo.put("image", R.drawable.tricard);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "tricard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("brasilcard")){
             // The key contains "card" and sits before the generic card fallback. It does not
             // reach the earlier banco-and-brasil entry unless the label also contains "banco".
             serviceInfo.put("image", R.drawable.brasilcard);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "brasilcard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("anatel")){
             serviceInfo.put("image", R.drawable.anatel);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "anatel");
             return serviceInfo;
         }else if(service.toLowerCase().contains("avenue")){
             // An ordinary English word used as a plain key, so a label like an address that
             // contains it stops here too.
             serviceInfo.put("image", R.drawable.avenue);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "avenue");
             return serviceInfo;
         }else if(service.toLowerCase().contains("b3")){
             // A letter-and-digit key matched literally, so any label with a b directly followed
             // by 3 stops here.
             serviceInfo.put("image", R.drawable.b3);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "b3");
             return serviceInfo;
         }else if(service.toLowerCase().contains("beds") && service.toLowerCase().contains("online")){
             // Two English words are tested apart. "online" is common, so the pair also needs
             // "beds".
             serviceInfo.put("image", R.drawable.bedsonline);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "beds online");
             return serviceInfo;
         }else if(service.toLowerCase().contains("beto") && service.toLowerCase().contains("carrero")){
             serviceInfo.put("image", R.drawable.betocarrero);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "beto carrero");
             return serviceInfo;
         }else if(service.toLowerCase().contains("btg")){
             serviceInfo.put("image", R.drawable.btg);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "btg");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cadastur")){
             serviceInfo.put("image", R.drawable.cadastur);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "cadastur");
             return serviceInfo;
         }else if(service.toLowerCase().contains("canva")){
             serviceInfo.put("image", R.drawable.canva);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "canva");
             return serviceInfo;
         }else if(service.toLowerCase().contains("contently")){
             serviceInfo.put("image", R.drawable.contently);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "contently");
             return serviceInfo;
         }else if(service.toLowerCase().contains("copa") && service.toLowerCase().contains("airlines")){
             serviceInfo.put("image", R.drawable.copaairlines);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "copa airlines");
             return serviceInfo;
         }else if(service.toLowerCase().contains("delboni")){
             serviceInfo.put("image", R.drawable.delboni);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "delboni");
             return serviceInfo;
         }else if(service.toLowerCase().contains("easy") && service.toLowerCase().contains("4u")){
             // Both fragments may sit anywhere in the label. "4u" is a digit followed by a letter,
             // matched literally.
             serviceInfo.put("image", R.drawable.easysim4u);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "easy 4u");
             return serviceInfo;
         }else if(service.toLowerCase().contains("fly")&& service.toLowerCase().contains("tour")){
             serviceInfo.put("image", R.drawable.flytour);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "fly tour");
             return serviceInfo;
         }else if(service.toLowerCase().contains("gym") && service.toLowerCase().contains("pass")){
             // The fragments are tested apart. "pass" is also part of words such as "password" and
             // "passaporte", but the entry still needs "gym" as well.
             serviceInfo.put("image", R.drawable.gympass);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "gym pass");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ingresso") && (service.toLowerCase().contains("rapido") || service.toLowerCase().contains("rápido"))){
             // The first word plus either spelling of the second, with or without the accent. The
             // stored name keeps the accent.
             serviceInfo.put("image", R.drawable.ingressorapido);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "ingresso rápido");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "inpi")){
             // Whole-word test on a four-letter key, so the key counts only when it stands apart,
             // for example after a space or a slash.
             serviceInfo.put("image", R.drawable.inpi);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "inpi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("junos")){
             serviceInfo.put("image", R.drawable.junos);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "junos");
             return serviceInfo;
         }else if(service.toLowerCase().contains("jus") && service.toLowerCase().contains("brasil")){
             // Comes after the banco-and-brasil entry, so a label containing "banco", "brasil" and
             // "jus" stops there first. "jus" is short and also occurs inside longer words.
             serviceInfo.put("image", R.drawable.jusbrasil);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "jus brasil");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mail") && service.toLowerCase().contains("chimp")){
             serviceInfo.put("image", R.drawable.mailchimp);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "mailchimp");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mastercard") || service.toLowerCase().contains("mlife")){
             // The second key shares this entry, its bank category and its single name.
             serviceInfo.put("image", R.drawable.mastercard);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "mastercard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("meliuz") || service.toLowerCase().contains("méliuz")){
             // Accented and plain spellings are both tested; the name keeps the accent.
             serviceInfo.put("image", R.drawable.meliuz);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "méliuz");
             return serviceInfo;
         }else if(service.toLowerCase().contains("msc")){
             // A three-letter plain key in the travel category. The test is true wherever these
             // letters appear together.
             serviceInfo.put("image", R.drawable.msc);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "msc");
             return serviceInfo;
         }else if(service.toLowerCase().contains("merck")){
             serviceInfo.put("image", R.drawable.merck);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "merck");
             return serviceInfo;
         }else if(service.toLowerCase().contains("my") && service.toLowerCase().contains("way")){
             // Two very short fragments, each tested on its own anywhere in the label. The words
             // apart or joined all match, and so does any label with "way" plus a word that
             // contains "my", such as "army".
             serviceInfo.put("image", R.drawable.myway);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "myway");
             return serviceInfo;
         }else if(service.toLowerCase().contains("optimize")){
             // An ordinary English verb used as a plain key, so labels that use the word in any
             // sense stop here.
             serviceInfo.put("image", R.drawable.optimize);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "optimize");
             return serviceInfo;
         }else if(service.toLowerCase().contains("orinter")){
             serviceInfo.put("image", R.drawable.orinter);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "orinter");
             return serviceInfo;
         }else if(service.toLowerCase().contains("samsung")){
             serviceInfo.put("image", R.drawable.samsung);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "samsung");
             return serviceInfo;
         }else if(service.toLowerCase().contains("schultz")){
             serviceInfo.put("image", R.drawable.schultz);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "schultz");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sendgrid")){
             serviceInfo.put("image", R.drawable.sendgrid);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "sendgrid");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dashlane")){
             serviceInfo.put("image", R.drawable.dashlane);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "dashlane");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lastpass")){
             serviceInfo.put("image", R.drawable.lastpass);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "lastpass");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sermed")){
             serviceInfo.put("image", R.drawable.sermed);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "sermed");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sg") && service.toLowerCase().contains("rentals")){
             // "sg" is only two letters; together with "rentals" the pair is specific, but the
             // first fragment may sit inside another word.
             serviceInfo.put("image", R.drawable.sgrentals);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "sg rentals");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sun") && service.toLowerCase().contains("coast")){
             serviceInfo.put("image", R.drawable.suncoast);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "sun coast");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tap") && service.toLowerCase().contains("miles")){
             // The two fragments are tested apart. "tap" also occurs inside longer words, so the
             // test only needs those letters somewhere plus the second word.
             serviceInfo.put("image", R.drawable.tap);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "tap miles");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tik") && service.toLowerCase().contains("tok")){
             serviceInfo.put("image", R.drawable.tiktok);
             // Catches the two halves written apart, for example with a space or hyphen. The
             // one-word spelling was already taken by the plain key near the top, and both store
             // the same name.
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "tiktok");
             return serviceInfo;
         }else if(service.toLowerCase().contains("travel") && service.toLowerCase().contains("ace")){
             // Sits above the generic travel fallback near the end, which would otherwise take
             // every label containing "travel". "ace" is short and also appears in words such as
             // "place" or "face", and the test accepts that.
             serviceInfo.put("image", R.drawable.travelace);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "travel ace");
             return serviceInfo;
         }else if(service.toLowerCase().contains("trip") && service.toLowerCase().contains("advisor")){
             serviceInfo.put("image", R.drawable.tripadvisor);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "trip advisor");
             return serviceInfo;
         }else if(service.toLowerCase().contains("unipraias")){
             serviceInfo.put("image", R.drawable.unipraias);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "unipraias");
             return serviceInfo;
         }else if(service.toLowerCase().contains("veeva")){
             serviceInfo.put("image", R.drawable.veeva);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "veeva");
             return serviceInfo;
         }else if(service.toLowerCase().contains("viaje") && service.toLowerCase().contains("conectado")){
             serviceInfo.put("image", R.drawable.viajeconectado);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "viaje conectado");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wappa")){
             serviceInfo.put("image", R.drawable.wappa);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "wappa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wire") && service.toLowerCase().contains("card")){
             // Both fragments are needed. The entry precedes the generic card fallback, and the
             // stored name is joined.
             serviceInfo.put("image", R.drawable.wirecard);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "wirecard");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wix")){
             // A three-letter plain key, so any remaining label containing these letters together
             // stops here.
             serviceInfo.put("image", R.drawable.wix);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "wix");
             return serviceInfo;
         }else if(service.toLowerCase().contains("zona") && service.toLowerCase().contains("azul")){
             serviceInfo.put("image", R.drawable.zonaazul);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "zona azul");
             return serviceInfo;
         }else if(service.toLowerCase().contains("honda")){
             serviceInfo.put("image", R.drawable.honda);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "honda");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mail") || service.toLowerCase().contains("email") || service.toLowerCase().contains("e-mail")){
             // A broad fallback for mail labels. Every entry whose key contains "mail" must stay
             // above it, or that entry's labels would stop here. The "email" and "e-mail" forms
             // both contain "mail", so this key covers them.
             serviceInfo.put("image", R.drawable.mail);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "mail");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lead") && service.toLowerCase().contains("force")){
             serviceInfo.put("image", R.drawable.leadforce);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "lead force");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ibm")){
             // A three-letter plain key; the test holds wherever these letters appear in a row.
             serviceInfo.put("image", R.drawable.ibm);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "ibm");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sam's") || service.toLowerCase().contains("sams")){
             // With and without the apostrophe; the name is the form without it.
             serviceInfo.put("image", R.drawable.sams);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "sams");
             return serviceInfo;
         }else if(service.toLowerCase().contains("trust") && service.toLowerCase().contains("wallet")){
             serviceInfo.put("image", R.drawable.trustwallet);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "trust wallet");
             return serviceInfo;
         }else if(service.toLowerCase().contains("decolar")){
             serviceInfo.put("image", R.drawable.decolar);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "decolar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("e") && service.toLowerCase().contains("social")){
             serviceInfo.put("image", R.drawable.esocial);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "social");
             return serviceInfo;
         }else if(service.toLowerCase().contains("anglo")){
             // A five-letter plain key, so longer words that contain it, such as "anglophone",
             // also make the test true.
             serviceInfo.put("image", R.drawable.anglo);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "anglo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hi") && service.toLowerCase().contains("doctor")){
             // "hi" is two letters and occurs inside many words, so the test is true for "doctor"
             // plus any word containing "hi", such as "chief doctor".
             serviceInfo.put("image", R.drawable.hidoctor);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "hi doctor");
             return serviceInfo;
         }else if(service.toLowerCase().contains("brisanet")){
             serviceInfo.put("image", R.drawable.brisanet);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "brisanet");
             return serviceInfo;
         }else if(service.toLowerCase().contains("orenda") && service.toLowerCase().contains("pay")){
             serviceInfo.put("image", R.drawable.orendapay);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "orendapay");
             return serviceInfo;
         }else if(service.toLowerCase().contains("pin") && service.toLowerCase().contains("pag")){
             // Both three-letter fragments are plain substrings, so they can come from inside
             // longer words: "shopping pagamento" contains both and satisfies the test.
             serviceInfo.put("image", R.drawable.pinpag);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "pinpag");
             return serviceInfo;
         }else if(service.toLowerCase().contains("côco") && service.toLowerCase().contains("legal")){
             // Only the spelling with the circumflex is tested for the first word, so a label
             // written without it does not match. The stored name keeps the accent.
             serviceInfo.put("image", R.drawable.cocolegal);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "côco legal");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nexo")){
             // A plain four-letter key. The common Portuguese word "anexo" contains it, so the
             // test is true for labels with that word too.
             serviceInfo.put("image", R.drawable.nexo);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "nexo");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "safra")){
             // Whole-word test, so the key inside a longer word, such as the plural "safras", is
             // not taken.
             serviceInfo.put("image", R.drawable.safra);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "safra");
             return serviceInfo;
         }else if(service.toLowerCase().contains("net") && service.toLowerCase().contains("shoes")){
             // Both fragments are tested apart. This entry comes long before the whole-word net
             // entry, which would not take a label where "net" is joined to other letters anyway.
             serviceInfo.put("image", R.drawable.netshoes);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "netshoes");
             return serviceInfo;
         }else if(service.toLowerCase().contains("passaporte")){
             serviceInfo.put("image", R.drawable.passaporte);
             serviceInfo.put("category", "document");
             serviceInfo.put("name", "passaporte");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "original")){
             // Whole-word test, because this word also occurs inside longer words.
             serviceInfo.put("image", R.drawable.original);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "original");
             return serviceInfo;
         }else if(service.toLowerCase().contains("go") && service.toLowerCase().contains("ahead")){
             // "go" is two letters and occurs inside many words, so the test is true for "ahead"
             // plus any word containing it, such as "cargo ahead".
             serviceInfo.put("image", R.drawable.goahead);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "go ahead");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ailos")){
             serviceInfo.put("image", R.drawable.ailos);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "ailos");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sicredi")){
             serviceInfo.put("image", R.drawable.sicredi);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "sicredi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bandlab")){
             serviceInfo.put("image", R.drawable.bandlab);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "bandlab");
             return serviceInfo;
         }else if(service.toLowerCase().contains("submarino")){
             serviceInfo.put("image", R.drawable.submarino);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "submarino");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tplink")){
             serviceInfo.put("image", R.drawable.tplink);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "tplink");
             return serviceInfo;
         }else if(service.toLowerCase().contains("best") && service.toLowerCase().contains("buy")){
             // Two common English words tested apart, in any order, so a phrase containing both,
             // such as "best way to buy", satisfies the test.
             serviceInfo.put("image", R.drawable.bestbuy);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "best buy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("walmart")){
             serviceInfo.put("image", R.drawable.wallmart);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "walmart");
             return serviceInfo;
         }else if(service.toLowerCase().contains("eduzz")){
             serviceInfo.put("image", R.drawable.eduzz);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "eduzz");
             return serviceInfo;
         }else if(service.toLowerCase().contains("american") && service.toLowerCase().contains("fcu")){
             serviceInfo.put("image", R.drawable.americanfcu);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "american fcu");
             return serviceInfo;
         }else if(service.toLowerCase().contains("netlify")){
             serviceInfo.put("image", R.drawable.netlify);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "netlify");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ultra") && service.toLowerCase().contains("farma")){
             serviceInfo.put("image", R.drawable.ultrafarma);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "ultra farma");
             return serviceInfo;
         }else if(service.toLowerCase().contains("saraiva")){
             serviceInfo.put("image", R.drawable.saraiva);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "saraiva");
             return serviceInfo;
         }else if(service.toLowerCase().contains("roblox")){
             serviceInfo.put("image", R.drawable.roblox);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "roblox");
             return serviceInfo;
         }else if(service.toLowerCase().contains("jetblue")){
             serviceInfo.put("image", R.drawable.jetblue);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "jetblue");
             return serviceInfo;
         }else if(service.toLowerCase().contains("max") && service.toLowerCase().contains("milhas")){
             // Both fragments are tested apart. "max" is short and occurs inside longer words, and
             // the stored name keeps the space.
             serviceInfo.put("image", R.drawable.maxmilhas);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "max milhas");
             return serviceInfo;
         }else if(service.toLowerCase().contains("garmin")){
             serviceInfo.put("image", R.drawable.garmin);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "garmin");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hoteis.com")){
             // The earlier hotel entry does not take these labels, because the key spells "hotei",
             // not "hotel". The dot is matched literally, since contains() is not a regex, so the
             // bare word without ".com" goes on down the chain.
             serviceInfo.put("image", R.drawable.hoteiscom);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "hoteis.com");
             return serviceInfo;
         }else if(service.toLowerCase().contains("avast")){
             serviceInfo.put("image", R.drawable.avast);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "avast");
             return serviceInfo;
         }else if(service.toLowerCase().contains("we") && service.toLowerCase().contains("transfer")){
             // Shares the two-letter "we" fragment with the later pair on "funder". Here the test
             // holds for any label with "transfer" plus a word that contains "we", such as "power
             // transfer".
             serviceInfo.put("image", R.drawable.wetransfer);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "we transfer");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dolce") && service.toLowerCase().contains("gusto")){
             serviceInfo.put("image", R.drawable.dolcegusto);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "dolce gusto");
             return serviceInfo;
         }else if(service.toLowerCase().contains("yahoo")){
             serviceInfo.put("image", R.drawable.yahoo);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "yahoo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nintendo")){
             serviceInfo.put("image", R.drawable.nintendo);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "nintendo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("playstation")){
             serviceInfo.put("image", R.drawable.playstation);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "playstation");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cooper") && service.toLowerCase().contains("forte")){
             serviceInfo.put("image", R.drawable.cooperforte);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "cooper forte");
             return serviceInfo;
         }else if(service.toLowerCase().contains("diet") && service.toLowerCase().contains("box")){
             // Both fragments are tested apart. "box" also occurs inside longer words, and the
             // stored name is joined.
             serviceInfo.put("image", R.drawable.dietbox);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "dietbox");
             return serviceInfo;
         }else if(service.toLowerCase().contains("osklen")){
             serviceInfo.put("image", R.drawable.osklen);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "osklen");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ebay")){
             serviceInfo.put("image", R.drawable.ebay);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "ebay");
             return serviceInfo;
         }else if(service.toLowerCase().contains("linktr")){
             // The truncated key also matches the full spelling, so labels with the full word get
             // this icon and the name "linktr".
             serviceInfo.put("image", R.drawable.linktree);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","linktr");
             return serviceInfo;
         }else if(service.toLowerCase().contains("paramount")){
             serviceInfo.put("image", R.drawable.paramount);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","paramount");
             return serviceInfo;
         }else if(service.toLowerCase().contains("smiles")){
             serviceInfo.put("image", R.drawable.smiles);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name","smiles");
             return serviceInfo;
         }else if(service.toLowerCase().contains("losango")){
             // An ordinary Portuguese word used as a plain key, so any label containing that word
             // stops here.
             serviceInfo.put("image", R.drawable.losango);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","losango");
             return serviceInfo;
         }else if(service.toLowerCase().contains("estacio")){
             serviceInfo.put("image", R.drawable.estacio);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","estacio");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cam") && service.toLowerCase().contains("scanner")){
             // Both fragments are tested apart. "cam" also occurs inside "camera", so "camera
             // scanner" satisfies the test too.
             serviceInfo.put("image", R.drawable.camscanner);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "cam scanner");
             return serviceInfo;
         }else if(service.toLowerCase().contains("elite") && service.toLowerCase().contains("smoke")){
             serviceInfo.put("image", R.drawable.elitesmoke);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "elite smoke");
             return serviceInfo;
         }else if(service.toLowerCase().contains("epoca") || service.toLowerCase().contains("época")){
             // Both spellings are tested, with and without the accent, and the stored name is the
             // plain form.
             serviceInfo.put("image", R.drawable.epoca);
             serviceInfo.put("category", "magazine");
             serviceInfo.put("name", "epoca");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cacau") && service.toLowerCase().contains("show")){
             serviceInfo.put("image", R.drawable.cacaushow);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "cacau show");
             return serviceInfo;
         }else if(service.toLowerCase().contains("xiaomi")){
             serviceInfo.put("image", R.drawable.xiaomi);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "xiaomi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sympla")){
             serviceInfo.put("image", R.drawable.sympla);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "sympla");
             return serviceInfo;
         }else if(service.toLowerCase().contains("kindle")){
             // An ordinary English verb used as a plain key, so labels that contain it in any
             // sense stop here.
             serviceInfo.put("image", R.drawable.kindle);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "kindle");
             return serviceInfo;
         }else if(service.toLowerCase().contains("go") && service.toLowerCase().contains("daddy")){
             // Shares the short "go" fragment with the go-ahead pair above. Each pair needs its
             // own second word, so a label with "go", "ahead" and "daddy" stops at that earlier
             // pair.
             serviceInfo.put("image", R.drawable.godaddy);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "go daddy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("meta") && service.toLowerCase().contains("mask")){
             serviceInfo.put("image", R.drawable.metamask);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "metamask");
             return serviceInfo;
         }else if(service.toLowerCase().contains("montblanc")){
             serviceInfo.put("image", R.drawable.montblanc);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "montblanc");
             return serviceInfo;
         }else if(service.toLowerCase().contains("manole")){
             serviceInfo.put("image", R.drawable.manole);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "manole");
             return serviceInfo;
         }else if(service.toLowerCase().contains("poker") && service.toLowerCase().contains("stars")){
             serviceInfo.put("image", R.drawable.pokerstars);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "poker stars");
             return serviceInfo;
         }else if(service.toLowerCase().contains("unicesumar")){
             serviceInfo.put("image", R.drawable.unicesumar);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "unicesumar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("league") && service.toLowerCase().contains("legends")){
             serviceInfo.put("image", R.drawable.leagueoflegends);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "league of leagends");
             return serviceInfo;
         }else if(service.toLowerCase().contains("centauro")){
             serviceInfo.put("image", R.drawable.centauro);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "centauro");
             return serviceInfo;
         }else if(service.toLowerCase().contains("autodesk")){
             serviceInfo.put("image", R.drawable.autodesk);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "autodesk");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bb") || service.toLowerCase().contains("brasilprev")) {
             // Reuses the icon of the two-word entry above but stores a different name. "bb" is a
             // two-letter plain substring, so any remaining label with a double b lands here.
             serviceInfo.put("image", R.drawable.bancobrasil);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "brasilprev");
             return serviceInfo;
         }else if(service.toLowerCase().contains("volkswagen") || service.toLowerCase().contains("vw")) {
             serviceInfo.put("image", R.drawable.volkswagen);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "wv");
             return serviceInfo;
         }else if(service.toLowerCase().contains("achipo")) {
             serviceInfo.put("image", R.drawable.achipo);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "achipo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wiipo")) {
             serviceInfo.put("image", R.drawable.wiipo);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "wiipo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cisco")){
             serviceInfo.put("image", R.drawable.cisco);
             serviceInfo.put("category","website");
             serviceInfo.put("name", "cisco");
             return serviceInfo;
         }else if(service.toLowerCase().contains("roboform")){
             serviceInfo.put("image", R.drawable.roboform);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","roboform");
             return serviceInfo;
         }else if(service.toLowerCase().contains("lg")){
             // A two-letter plain key, so the test is true for any label with these letters side
             // by side, such as "algo".
             serviceInfo.put("image", R.drawable.lg);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","lg");
             return serviceInfo;
         }else if(service.toLowerCase().contains("movidesk")){
             serviceInfo.put("image", R.drawable.movidesk);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","movidesk");
             return serviceInfo;
         }else if(service.toLowerCase().contains("viacredi")){
             serviceInfo.put("image", R.drawable.viacredi);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name","viacredi");
             return serviceInfo;
         }else if(service.toLowerCase().contains("correios")){
             serviceInfo.put("image", R.drawable.correios);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","correios");
             return serviceInfo;
         }else if(service.toLowerCase().contains("samae")){
             serviceInfo.put("image", R.drawable.samae);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name","samae");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ironman")){
             serviceInfo.put("image", R.drawable.ironman);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","ironman");
             return serviceInfo;
         }else if(service.toLowerCase().contains("kickante")){
             serviceInfo.put("image", R.drawable.kickante);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name","kickante");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nota") && service.toLowerCase().contains("fiscal")){
             // Uses a generic document icon rather than a brand one.
             serviceInfo.put("image", R.drawable.document);
             serviceInfo.put("category", "document");
             serviceInfo.put("name","nota fiscal");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cadeado")){
             // Uses the "lock" icon, which differs from the "lock2" icon of the default branch.
             serviceInfo.put("image", R.drawable.lock);
             serviceInfo.put("category", "access");
             serviceInfo.put("name","cadeado");
             return serviceInfo;
         }else if(service.toLowerCase().contains("delphy")){
             serviceInfo.put("image", R.drawable.delphy);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","delphy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bringit")){
             serviceInfo.put("image", R.drawable.bringit);
             serviceInfo.put("category", "market");
             serviceInfo.put("name","bringit");
             return serviceInfo;
         }else if(service.toLowerCase().contains("braip")){
             serviceInfo.put("image", R.drawable.braip);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name","braip");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bitly")){
             serviceInfo.put("image", R.drawable.bitly);
             serviceInfo.put("category", "website");
             serviceInfo.put("name","bitly");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bifarma")){
             serviceInfo.put("image", R.drawable.bifarma);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "bifarma");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bacen")){
             serviceInfo.put("image", R.drawable.bacen);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "bacen");
             return serviceInfo;
         }else if(service.toLowerCase().contains("alura")){
             serviceInfo.put("image", R.drawable.alura);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "alura");
             return serviceInfo;
         }else if(service.toLowerCase().contains("8") && service.toLowerCase().contains("bal") && service.toLowerCase().contains("pool")){
             // Three fragments, each checked anywhere in the label, so "8 ball pool", "8ball pool"
             // and "pool 8 bal" all match.
             serviceInfo.put("image", R.drawable.ballpool);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "8 ball pool");
             return serviceInfo;
         }else if(service.toLowerCase().contains("1password")){
             // A key that starts with a digit, matched as a plain substring.
             serviceInfo.put("image", R.drawable.onepassword);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "1password");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tasty") && service.toLowerCase().contains("works")){
             // The second fragment contains "work", and this entry sits above the generic work
             // fallback near the end, so these labels keep their own icon.
             serviceInfo.put("image", R.drawable.tastyworks);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "tastyworks");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sesc")){
             serviceInfo.put("image", R.drawable.sesc);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "sesc");
             return serviceInfo;
         }else if(service.toLowerCase().contains("legal") && service.toLowerCase().contains("manager")){
             serviceInfo.put("image", R.drawable.legalmanager);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "legal manager");
             return serviceInfo;
         }else if(service.toLowerCase().contains("think") && service.toLowerCase().contains("pad")){
             serviceInfo.put("image", R.drawable.thinkpad);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "thinkpad");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "sabin")){
             // Whole-word test, so the key counts only when no letter or digit touches it on
             // either side.
             serviceInfo.put("image", R.drawable.sabin);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "sabin");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "micra") || service.toLowerCase().contains("minecraft")){
             // Either a whole-word match on the short key or the full spelled-out name leads here.
             // The name is the full form.
             serviceInfo.put("image", R.drawable.micra);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "minecraft");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tembici")){
             serviceInfo.put("image", R.drawable.tembici);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "tembici");
             return serviceInfo;
         }else if(service.toLowerCase().contains("me") && service.toLowerCase().contains("poupe")){
             // "me" is two letters and appears in very many words, so the test is true for "poupe"
             // plus almost any other word containing it, such as "nome".
             serviceInfo.put("image", R.drawable.mepoupe);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "mepoupe");
             return serviceInfo;
         }else if(service.toLowerCase().contains("infinite") && service.toLowerCase().contains("pay")){
             // Both words are tested apart. "pay" is short and appears inside many labels, so the
             // entry also needs "infinite".
             serviceInfo.put("image", R.drawable.infinitepay);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "infinitepay");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "enel")){
             // Whole-word test, because the key occurs inside longer words, and those do not
             // match.
             serviceInfo.put("image", R.drawable.enel);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "enel");
             return serviceInfo;
         }else if(service.toLowerCase().contains("saneago")){
             serviceInfo.put("image", R.drawable.saneago);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "saneago");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "elsa")){
             serviceInfo.put("image", R.drawable.elsa);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "elsa");
             return serviceInfo;
         }else if(service.toLowerCase().contains("panvel")){
             serviceInfo.put("image", R.drawable.panvel);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "panvel");
             return serviceInfo;
         }else if(service.toLowerCase().contains("xp")){
             serviceInfo.put("image", R.drawable.xp);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "xp");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wisir")){
             serviceInfo.put("image", R.drawable.wisir);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "wisir");
             return serviceInfo;
         }else if(service.toLowerCase().contains("wine")){
             // An ordinary English word used as a plain key; it also occurs inside longer words,
             // which make the test true as well.
             serviceInfo.put("image", R.drawable.wine);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "wine");
             return serviceInfo;
         }else if(service.toLowerCase().contains("trader") && service.toLowerCase().contains("hunter")){
             serviceInfo.put("image", R.drawable.traderhunter);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "trader hunter");
             return serviceInfo;
         }else if(service.toLowerCase().contains("tnt")){
             serviceInfo.put("image", R.drawable.tnt);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "tnt");
             return serviceInfo;
         }else if(service.toLowerCase().contains("status") && service.toLowerCase().contains("invest")){
             // Comes before the generic invest fallback near the end, which takes any label
             // containing "invest". Labels that also contain "status" stop here first.
             serviceInfo.put("image", R.drawable.statusinvest);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "status invest");
             return serviceInfo;
         }else if(service.toLowerCase().contains("solarman")){
             serviceInfo.put("image", R.drawable.solarman);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "solarman");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sencon")){
             serviceInfo.put("image", R.drawable.sencon);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "sencon");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nutror")){
             serviceInfo.put("image", R.drawable.nutror);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "nutror");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nelogica")){
             serviceInfo.put("image", R.drawable.nelogica);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "nelogica");
             return serviceInfo;
         }else if(service.toLowerCase().contains("linktree")){
             serviceInfo.put("image", R.drawable.linktree);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "linktree");
             return serviceInfo;
         }else if(service.toLowerCase().contains("gipsyy")){
             serviceInfo.put("image", R.drawable.gipsyy);
             serviceInfo.put("category", "travel");
             serviceInfo.put("name", "gipsyy");
             return serviceInfo;
         }else if(service.toLowerCase().contains("infomoney")){
             serviceInfo.put("image", R.drawable.infomoney);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "infomoney");
             return serviceInfo;
         }else if(service.toLowerCase().contains("betclic")){
             serviceInfo.put("image", R.drawable.betclic);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "betclic");
             return serviceInfo;
         }else if(service.toLowerCase().contains("skeelo")){
             serviceInfo.put("image", R.drawable.skeelo);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "skeelo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("singpass")){
             serviceInfo.put("image", R.drawable.singpass);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "singpass");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "nugo")){
             serviceInfo.put("image", R.drawable.nugo);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "nugo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("liberty") && service.toLowerCase().contains("seguros")){
             serviceInfo.put("image", R.drawable.libertyseguros);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "liberty seguros");
             return serviceInfo;
         }else if(service.toLowerCase().contains("xoss")){
             serviceInfo.put("image", R.drawable.xoss);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "xoss");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "nomad")){
             // Whole-word test, so a plural or a longer word built on the key, such as "nomads" or
             // "nomadic", does not match.
             serviceInfo.put("image", R.drawable.nomad);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "nomad");
             return serviceInfo;
         }else if(service.toLowerCase().contains("ubisoft")){
             serviceInfo.put("image", R.drawable.ubisoft);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "ubisoft");
             return serviceInfo;
         }else if(service.toLowerCase().contains("american") && service.toLowerCase().contains("express")){
             serviceInfo.put("image", R.drawable.americanexpress);
             serviceInfo.put("category","bank");
             serviceInfo.put("name", "american express");
             return serviceInfo;
         }else if(service.toLowerCase().contains("msmarthome")){
             serviceInfo.put("image", R.drawable.msmarthome);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "msmarthome");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mega") && service.toLowerCase().contains("sena")){
             serviceInfo.put("image", R.drawable.megasena);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "american express");
             return serviceInfo;
         }else if(service.toLowerCase().contains("zattini")){
             serviceInfo.put("image", R.drawable.zattini);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "zattini");
             return serviceInfo;
         }else if(service.toLowerCase().contains("setapp")){
             serviceInfo.put("image", R.drawable.setapp);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "setapp");
             return serviceInfo;
         }else if(service.toLowerCase().contains("pichau")){
             serviceInfo.put("image", R.drawable.pichau);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "pichau");
             return serviceInfo;
         }else if(service.toLowerCase().contains("unsplash")){
             serviceInfo.put("image", R.drawable.unsplash);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "unsplash");
             return serviceInfo;
         }else if(service.toLowerCase().contains("iplace")){
             serviceInfo.put("image", R.drawable.iplace);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "iplace");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "movida")){
             serviceInfo.put("image", R.drawable.movida);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "movida");
             return serviceInfo;
         }else if(service.toLowerCase().contains("localiza")){
             serviceInfo.put("image", R.drawable.localiza);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "localiza");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "unidas")){
             // Whole-word test, because the key is also the ending of common Portuguese words;
             // "reunidas" does not match, since a letter precedes the key.
             serviceInfo.put("image", R.drawable.unidas);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "unidas");
             return serviceInfo;
         }else if(service.toLowerCase().contains("we") && service.toLowerCase().contains("funder")){
             // Another entry built on the two-letter "we". It is placed after the transfer pair,
             // so a label containing "we", "transfer" and "funder" takes the earlier one.
             serviceInfo.put("image", R.drawable.wefunder);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "we funder");
             return serviceInfo;
         }else if(service.toLowerCase().contains("zoho")){
             serviceInfo.put("image", R.drawable.zoho);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "zoho");
             return serviceInfo;
         }else if(service.toLowerCase().contains("shein")){
             serviceInfo.put("image", R.drawable.shein);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "shein");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cloud") && service.toLowerCase().contains("flare")){
             // Two common words tested apart; the stored name is joined.
             serviceInfo.put("image", R.drawable.cloudflare);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "cloudflare");
             return serviceInfo;
         }else if(service.toLowerCase().contains("trello")){
             serviceInfo.put("image", R.drawable.trello);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "trello");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "pis")){
             // Reuses the icon of the earlier inss entry; only the name and the whole-word key
             // differ.
             serviceInfo.put("image", R.drawable.inss);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "pis");
             return serviceInfo;
         }else if(service.toLowerCase().contains("norton")){
             serviceInfo.put("image", R.drawable.norton);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "norton");
             return serviceInfo;
         }else if(service.toLowerCase().contains("evernote")){
             serviceInfo.put("image", R.drawable.evernote);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "evernote");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "solar")){
             // Whole-word test placed after the earlier plain key that begins with the same five
             // letters. A label with that joined key went there, while one with this word standing
             // alone comes here.
             serviceInfo.put("image", R.drawable.solar);
             serviceInfo.put("category", "access");
             serviceInfo.put("name", "solar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cielo")){
             serviceInfo.put("image", R.drawable.cielo);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "cielo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("anydesk")){
             serviceInfo.put("image", R.drawable.anydesk);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "anydesk");
             return serviceInfo;
         }else if(service.toLowerCase().contains("meubank")){
             // The key contains both "bank" and "meu". It sits above the generic bank fallback,
             // and the earlier two-word entry on "meu" needs a second word that this key lacks.
             serviceInfo.put("image", R.drawable.meubank);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "meubank");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sem") && service.toLowerCase().contains("parar")){
             // Two common Portuguese words tested apart. "sem" is also contained in longer words
             // such as "semana", so a label with "parar" and any such word satisfies the test.
             serviceInfo.put("image", R.drawable.semparar);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "semparar");
             return serviceInfo;
         }else if(service.toLowerCase().contains("havan")){
             serviceInfo.put("image", R.drawable.havan);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "havan");
             return serviceInfo;
         }else if(service.toLowerCase().contains("casas") && service.toLowerCase().contains("bahia")){
             // The home fallback later tests "casa" as a whole word, and the plural "casas" does
             // not pass that test.
             serviceInfo.put("image", R.drawable.casasbahia);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "casas bahia");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "senior")){
             // Whole-word test, so "seniority" does not match while the word on its own does.
             serviceInfo.put("image", R.drawable.senior);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "senior");
             return serviceInfo;
         }else if(service.toLowerCase().contains("gitlab")){
             serviceInfo.put("image", R.drawable.gitlab);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "gitlab");
             return serviceInfo;
         }else if(service.toLowerCase().contains("incor")){
             // A plain key that also occurs inside longer words such as "incorreto", so the test
             // is true for them.
             serviceInfo.put("image", R.drawable.incor);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "incor");
             return serviceInfo;
         }else if(service.toLowerCase().contains("dell")){
             serviceInfo.put("image", R.drawable.dell);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "dell");
             return serviceInfo;
         }else if(service.toLowerCase().contains("nike")){
             serviceInfo.put("image", R.drawable.nike);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "nike");
             return serviceInfo;
         }else if(service.toLowerCase().contains("conect") && service.toLowerCase().contains("car")){
             // "car" is a short fragment found in many words, such as "cartão". The pair still
             // needs "conect", and this entry sits above the generic card and carteira fallbacks.
             serviceInfo.put("image", R.drawable.conectcar);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "conect car");
             return serviceInfo;
         }else if(service.toLowerCase().contains("telegram")){
             serviceInfo.put("image", R.drawable.telegram);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "telegram");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "elo")){
             serviceInfo.put("image", R.drawable.elo);
             // Whole-word test on a three-letter key. This entry comes after several longer keys
             // that contain the same letters.
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "elo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("vuon")){
             serviceInfo.put("image", R.drawable.vuon);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "vuon");
             return serviceInfo;
         }else if(service.toLowerCase().contains("oab")){
             serviceInfo.put("image", R.drawable.oab);
             serviceInfo.put("category", "document");
             serviceInfo.put("name", "oab");
             return serviceInfo;
         }else if(service.toLowerCase().contains("genyo")){
             serviceInfo.put("image", R.drawable.genyo);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "genyo");
             return serviceInfo;
         }else if(service.toLowerCase().contains("stone")){
             // A plain key that is also an ordinary word, so the test is true for longer words
             // such as "milestone".
             serviceInfo.put("image", R.drawable.stone);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "stone");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "next")){
             // Whole-word test, so common words that merely contain the key do not match, while
             // the English word next on its own does.
             serviceInfo.put("image", R.drawable.next);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "next");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "mei")){
             // Whole-word test on a three-letter key that otherwise occurs inside many Portuguese
             // words, such as "meio" and "primeiro".
             serviceInfo.put("image", R.drawable.mei);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "mei");
             return serviceInfo;
         }else if(service.toLowerCase().contains("credicard")){
             // Another key containing "card", placed above the generic card fallback like the
             // other card entries.
             serviceInfo.put("image", R.drawable.credicard);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "credicard");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "bin")){
             // Whole-word test, so "binary" or "cabin" fail it, since letters touch the key.
             serviceInfo.put("image", R.drawable.bin);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "bin");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sumup")){
             serviceInfo.put("image", R.drawable.sumup);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "sumup");
             return serviceInfo;
         }else if(service.toLowerCase().contains("sei")){
             // Unlike the whole-word entries around it, this three-letter key is a plain
             // substring, so the test is true for words such as "seis" and "passeio".
             serviceInfo.put("image", R.drawable.sei);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "sei");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "inter")){
             // Whole-word test, so "internet" and "interior" do not match; the key must stand
             // alone.
             serviceInfo.put("image", R.drawable.inter);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "inter");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "oi")){
             serviceInfo.put("image", R.drawable.oi);
             // This entry and the three after it use the category "internet", not the "access"
             // used by the early internet entry. They all match by whole word because the keys are
             // short.
             serviceInfo.put("category", "internet");
             serviceInfo.put("name", "oi");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "tim")){
             serviceInfo.put("image", R.drawable.tim);
             serviceInfo.put("category", "internet");
             serviceInfo.put("name", "tim");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "claro")){
             serviceInfo.put("image", R.drawable.claro);
             serviceInfo.put("category", "internet");
             serviceInfo.put("name", "claro");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "vivo")){
             serviceInfo.put("image", R.drawable.vivo);
             serviceInfo.put("category", "internet");
             serviceInfo.put("name", "vivo");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "pan")){
             // Whole-word test, because this three-letter key also occurs inside many words.
             serviceInfo.put("image", R.drawable.pan);
             serviceInfo.put("category", "bank");
             serviceInfo.put("name", "pan");
             return serviceInfo;
         }else if(service.toLowerCase().contains("mrv")){
             serviceInfo.put("image", R.drawable.mrv);
             serviceInfo.put("category", "market");
             serviceInfo.put("name", "mrv");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "net")){
             // Whole-word test, placed after every entry whose key contains "net", such as the
             // early internet entry. Moving it up would take their labels.
             serviceInfo.put("image", R.drawable.net);
             serviceInfo.put("category", "internet");
             serviceInfo.put("name", "net");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "sap")){
             // Whole-word test, because the three-letter key occurs inside words such as "sapato".
             serviceInfo.put("image", R.drawable.sap);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "sap");
             return serviceInfo;
         }else if(service.toLowerCase().contains("insta")){
             // A shortened form tried after the full word near the top. Only labels that missed
             // the full word reach here, and they store the name "insta".
             serviceInfo.put("image", R.drawable.instagram);
             serviceInfo.put("category", "website");
             serviceInfo.put("name", "insta");
             return serviceInfo;
         }else if(service.toLowerCase().contains("health") || service.toLowerCase().contains("saude") || service.toLowerCase().contains("saúde")){
             // Generic fallbacks start here. These keys are broad words, so they sit after every
             // brand entry. Moving one higher would take labels away from brand entries whose keys
             // contain the same letters. For example, a brand key that ends in "bank" reaches its
             // own entry only because the bank fallback comes later.
             serviceInfo.put("image",R.drawable.health);
             serviceInfo.put("category","market");
             serviceInfo.put("name","saude");
             return serviceInfo;
         }else if(service.toLowerCase().contains("computador") || service.toLowerCase().contains("notebook")){
             // Either word gives the access category and the name "notebook".
             serviceInfo.put("image",R.drawable.computer);
             serviceInfo.put("category","access");
             serviceInfo.put("name","notebook");
             return serviceInfo;
         }
         else if(service.toLowerCase().contains("work") || (service.toLowerCase().contains("trabalho") && !service.toLowerCase().contains("carteira"))){
             // A plain substring, so any label containing these four letters inside a longer word
             // also lands here if nothing above matched.
             serviceInfo.put("image",R.drawable.work);
             serviceInfo.put("category","access");
             serviceInfo.put("name","work");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bank") || containsWord(service.toLowerCase(), "banco")){
             // "bank" is a plain substring, while "banco" must stand as its own word.
             serviceInfo.put("image",R.drawable.bank);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","bank");
             return serviceInfo;
         }else if(containsWord(service.toLowerCase(), "casa") || containsWord(service.toLowerCase(), "home") || service.toLowerCase().contains("apartamento") || service.toLowerCase().contains("prédio") || service.toLowerCase().contains("predio")){
             // Mixes whole-word tests for the short words with plain substring tests for the
             // longer ones. Accented and plain forms of the last word are both listed.
             serviceInfo.put("image",R.drawable.home);
             serviceInfo.put("category","access");
             serviceInfo.put("name","home");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cpf") || service.toLowerCase().contains("rg") || service.toLowerCase().contains("cnpj") || service.toLowerCase().contains("crm")){
             // All four keys store the name "cpf". "rg" and "crm" are short plain substrings, so
             // any remaining label containing those letter runs lands here.
             serviceInfo.put("image",R.drawable.id);
             serviceInfo.put("category","document");
             serviceInfo.put("name","cpf");
             return serviceInfo;
         }
         else if(service.toLowerCase().contains("school") || service.toLowerCase().contains("escola") || service.toLowerCase().contains("university") || service.toLowerCase().contains("universidade") || service.toLowerCase().contains("faculdade")){
             // English and Portuguese words for school and university share one entry.
             serviceInfo.put("image",R.drawable.school);
             serviceInfo.put("category","access");
             serviceInfo.put("name","school");
             return serviceInfo;
         }else if(service.toLowerCase().contains("camera") || service.toLowerCase().contains("câmera")){
             // Accented and plain spellings are both listed.
             serviceInfo.put("image",R.drawable.camera);
             serviceInfo.put("category","access");
             serviceInfo.put("name","camera");
             return serviceInfo;
         }else if(service.toLowerCase().contains("bike") || service.toLowerCase().contains("bicicleta") || service.toLowerCase().contains("bycicle")){
             // Three spellings map to one entry named "bike", and all of them are matched
             // literally as plain substrings.
             serviceInfo.put("image",R.drawable.bike);
             serviceInfo.put("category","access");
             serviceInfo.put("name","bike");
             return serviceInfo;
         }else if((service.toLowerCase().contains("carteira") && !service.toLowerCase().contains("trabalho")) || service.toLowerCase().contains("investimentos") || service.toLowerCase().contains("invest")){
             // Labels with "carteira" (but not "trabalho") land here in the bank category. "invest"
             // also covers the longer "investimentos".
             serviceInfo.put("image",R.drawable.invest);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","invest");
             return serviceInfo;
         }else if(service.toLowerCase().contains("loja") || service.toLowerCase().contains("market")){
             // Generic store fallback, placed after the entries that pair "loja" with a second
             // word.
             serviceInfo.put("image",R.drawable.market);
             serviceInfo.put("category","market");
             serviceInfo.put("name","market");
             return serviceInfo;
         }else if(service.toLowerCase().contains("cartão") || service.toLowerCase().contains("cartao") || service.toLowerCase().contains("card")){
             // Generic card fallback, placed after every entry whose key contains "card". The
             // accented and plain spellings of the Portuguese word are both tested.
             serviceInfo.put("image",R.drawable.card);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","card");
             return serviceInfo;
         }else if(service.toLowerCase().contains("carteira") && service.toLowerCase().contains("trabalho")){
             // A label with both words passes the work and invest entries above, because each of
             // them excludes the other word, and so it can reach this document entry.
             serviceInfo.put("image", R.drawable.carteiradetrabalho);
             serviceInfo.put("category", "document");
             serviceInfo.put("name","carteira de trabalho");
             return serviceInfo;
         }else if (service.toLowerCase().contains("gov")){
             // A three-letter plain substring, so any remaining label containing it, even inside a
             // longer word, takes the gov entry.
             serviceInfo.put("image", R.drawable.gov);
             serviceInfo.put("category", "gov");
             serviceInfo.put("name", "gov");
             return serviceInfo;
         }else if(service.toLowerCase().contains("economia")){
             // A plain key in the bank category, so the test is also true for longer words that
             // contain it.
             serviceInfo.put("image", R.drawable.economia);
             serviceInfo.put("category","bank");
             serviceInfo.put("name","economia");
             return serviceInfo;
         }else if(service.toLowerCase().contains("viagem") || service.toLowerCase().contains("travel")){
             // Portuguese and English words share one entry; the name is the Portuguese form.
             serviceInfo.put("image",R.drawable.travelimage);
             serviceInfo.put("category","travel");
             serviceInfo.put("name","viagem");
             return serviceInfo;
         }else if(service.toLowerCase().contains("alimentacao") || service.toLowerCase().contains("alimentação")){
             // Accented and plain spellings share one entry; the name keeps the accent.
             serviceInfo.put("image",R.drawable.alimentacao);
             serviceInfo.put("category","market");
             serviceInfo.put("name","alimentação");
             return serviceInfo;
         }else if(service.toLowerCase().contains("transporte")){
             // A plain key in the access category, so plurals such as "transportes" also match.
             serviceInfo.put("image",R.drawable.transporte);
             serviceInfo.put("category","access");
             serviceInfo.put("name","transporte");
             return serviceInfo;
         }else if (service.toLowerCase().contains("tribunal") || service.toLowerCase().contains("tj")){
             // "tj" is a two-letter plain substring, matched anywhere in the label.
             serviceInfo.put("image",R.drawable.tribunal);
             serviceInfo.put("category","access");
             serviceInfo.put("name","tribunal");
             return serviceInfo;
         }else if(service.toLowerCase().contains("hospital")){
             // A plain key, so plurals and longer words that contain it also match.
             serviceInfo.put("image",R.drawable.hospital);
             serviceInfo.put("category","access");
             serviceInfo.put("name","hospital");
             return serviceInfo;
         }else if(service.toLowerCase().contains("certificado") && service.toLowerCase().contains("digital")){
             // Both words are required, in any order and position.
             serviceInfo.put("image",R.drawable.certificadodigital);
             serviceInfo.put("category","document");
             serviceInfo.put("name","certificado");
             return serviceInfo;
         }else {
             // The default for anything unmatched, including an empty label: the "lock2" icon,
             // category "other", and no "name" key at all. Callers must use has or optString for
             // the name, because getString would throw on this result.
             serviceInfo.put("image", R.drawable.lock2);
             serviceInfo.put("category", "other");
             return serviceInfo;
         }
       }catch (Exception e){
         // JSONObject.put declares JSONException. This catch also absorbs the NullPointerException
         // from a null label. Both cases end with a printed stack trace and the null return below.
         e.printStackTrace();
       }
       // Reached only after an exception, since every branch above returns its object. Callers
       // must be ready for null.
       return null;
  }
}
