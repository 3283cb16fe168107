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
import model.PasswordStrength;
import org.json.JSONArray;
import org.json.JSONObject;

public class application extends Application {

    public JSONObject config = new JSONObject();
    public String secret = "";
    public String passphrase = "";

    /**
     * Build a string with length equals double of $bytes length to hold byte to
     * Hex string.
     *
     * @param bytes The bytes to escape
     * @return The string after make byte to Hex String
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        String res = "";
        for (byte b : bytes) {
            if ((b & 0xFF) < 0x10) {
                res += "0" + Integer.toHexString(b & 0xFF);
            } else {
                res += Integer.toHexString(b & 0xFF);
            }
        }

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
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            final JSONObject keyConfig = new JSONObject(this.readKeyConfig());
            final IvParameterSpec iv = new IvParameterSpec(Base64.decode(keyConfig.getString("iv"), Base64.DEFAULT));
            final SecretKeySpec key = new SecretKeySpec(Base64.decode(keyConfig.getString("key"), Base64.DEFAULT), "AES");

            byte[] plainText;
            if (content == null || content.length() == 0) {
                throw new Exception("Empty string");
            }

            try {
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                String content_to_decode = content;
                byte[] conv_content = null;

                if (content_to_decode.length() >= 2) {
                    conv_content = new byte[content_to_decode.length() / 2];
                    for (int i = 0; i < conv_content.length; i++) {
                        conv_content[i] = (byte) Integer.parseInt(content_to_decode.substring(i * 2, i * 2 + 2), 16);
                    }
                }

                plainText = cipher.doFinal(conv_content);
            } catch (Exception e) {
                throw new Exception("[decrypt] " + e.getMessage());
            }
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
    public final String encrypt2(final String content) {
        try {
            final AesCipher aesEncryption = new AesCipher();

            final byte[] encodedBytes = aesEncryption.process(
                    (AesCipher.randomHex() + content),
                    AesCipher.sha256(this.passphrase),
                    Cipher.ENCRYPT_MODE,
                    AesCipher.randomHex()
            );

            return Base64.encodeToString(
                    encodedBytes,
                    Base64.DEFAULT
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Return the string password strength
     *
     * @param pw The password string
     * @return the string password strength
     */
    public static PasswordStrength passwordStrength(final String pw) {
        int score = 0;
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean symbol = false;
        boolean accent = false;
        boolean space = false;
        String st;
        String symbolCollection = "[-{}()|'\".:;,<>?!@#%]";
        String accentCollection = "[$=+/\u20ac\u00ae\u0167\u2190\u2193\u2192\u00f8\u00fe\u00e6\u00df\u00f0\u0111\u014b\u0127\u0138\u0142\u00bb\u00a9\u201c\u201d\u00b5]";

        // calculate score
        for (int i = 0; i < pw.length(); i++) {
            st = pw.substring(i, i + 1);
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
                score++;
            }
        }

        // calculate strength (an empty password gives NaN here)
        double i = Math.log(score) / Math.log(2) * pw.length();

        if (Double.isNaN(i) || i < 28) {
            return PasswordStrength.WEAK;
        } else if (i < 36) {
            return PasswordStrength.WEAK;
        } else if (i < 60) {
            return PasswordStrength.MEDIUM;
        } else if (i < 128) {
            return PasswordStrength.STRONG;
        } else {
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
        final JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final int totalColumn = cursor.getColumnCount();
            final JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                    } catch (Exception e) {
                        Log.d("ContentValues", e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        return resultSet;
    }

}
