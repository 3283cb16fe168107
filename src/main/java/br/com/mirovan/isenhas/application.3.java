package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.AesCipher;
import securestore.SecureFile;
import securestore.StoreKey;

public class  application extends Application {

    /**
     * Held in memory only; nothing in this class writes it to disk.
     */
    public JSONObject config = new JSONObject();
    public String secret = "";

    public String passphrase = "";

    /**
     * Returns null when customPaths.json is missing or is not a JSON object.
     */
    public static JSONObject loadCustomPaths(Context context) {
        try {
            File file = new File(context.getFilesDir(),"customPaths.json");
            FileReader fileReader = new FileReader(file);

            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();

            String jsonStr = stringBuilder.toString();
            JSONObject jsonObj = new JSONObject(jsonStr);

            return jsonObj;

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
            byte[] hashBytes = digest.digest(input.getBytes());
            StringBuilder sb = new StringBuilder(hashBytes.length);
            for (byte b : hashBytes) {
                sb.append(Integer.toHexString(0xFF & b).length() == 1 ? "0" + Integer.toHexString(0xFF & b) : Integer.toHexString(0xFF & b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs a context that can host a window; if show() throws, the error is only printed.
     */
    public static void showError(Context context, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Ops");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();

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
        String pattern = ".*\\b" + word + "\\b.*";
        return text.matches(pattern);
    }

    public final void putArray(String p0, JSONArray p1) throws JSONException {
        config.put(p0, p1);
    }

    public final void savePasswordObject(JSONObject p0) throws JSONException {
        config.put("password", p0);
    }

    /**
     * Overwrites any existing value under the same name.
     */
    public final void putString(String p0, String p1) throws JSONException {
        this.config.put(p0, p1);
    }

    /**
     * Returns "" on any failure, so callers cannot tell a failed decryption from an empty stored
     * value. It relies on unlock having set passphrase first.
     */
    public final String decrypt2(String encryptedPassword) {
        try {
            AesCipher aesCipher = new AesCipher();
            String decryptedPassword = aesCipher.decrypt(encryptedPassword, this.passphrase);
            return decryptedPassword;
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
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            JSONObject keyConfig = new JSONObject(this.readKeyConfig());
            // The "iv" must decode to 16 bytes, and the "key" to 16, 24 or 32 bytes, or init
            // fails.
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(keyConfig.getString("iv"), Base64.DEFAULT));
            SecretKeySpec key = new SecretKeySpec(Base64.decode(keyConfig.getString("key"), Base64.DEFAULT), "AES");

            byte[] encryptedData;
            try {
                aesCipher.init(Cipher.ENCRYPT_MODE, key, iv);
                encryptedData = aesCipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            } catch(Exception e) {
                // The "[encrypt]" message is dropped by the outer catch, so callers only ever see
                // null.
                throw new Exception("[encrypt] " + e.getMessage());
            }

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

            StoreKey.KeyBuilder mkb = new StoreKey.KeyBuilder(applicationContext);
            // Every file here is opened with the same default key settings; changing them here
            // alone would leave z.txt, y.txt or x.txt unreadable.
            mkb.setDefaults();

            StoreKey mk = mkb.build();
            SecureFile.FileInput fileInput = new SecureFile.FileBuilder(applicationContext, new File(getFilesDir(), "x.txt"), mk).build().openInput();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = -1;
            while ((next = fileInput.read()) != -1) {
                byteArrayOutputStream.write(next);
            }
            return new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A missing, undecryptable or non-array z.txt all give an empty array, so an empty result does
     * not mean the file holds no entries.
     */
    public final JSONArray loadZArray() {
        try {
            JSONArray json;
            Context applicationContext = getApplicationContext();
            StoreKey.KeyBuilder mkb = new StoreKey.KeyBuilder(applicationContext);
            mkb.setDefaults();
            StoreKey mk = mkb.build();
            SecureFile.FileInput fileInput = new SecureFile.FileBuilder(applicationContext, new File(getFilesDir(), "z.txt"), mk).build().openInput();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = -1;
            while ((next = fileInput.read()) != -1) {
                byteArrayOutputStream.write(next);
            }
            json = new JSONArray(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));
            return json;

        } catch(Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public final JSONArray loadYArray() {
        try {
            JSONArray json;
            Context applicationContext = getApplicationContext();
            StoreKey.KeyBuilder mkb = new StoreKey.KeyBuilder(applicationContext);
            mkb.setDefaults();
            StoreKey mk = mkb.build();
            SecureFile.FileInput fileInput = new SecureFile.FileBuilder(applicationContext, new File(getFilesDir(), "y.txt"), mk).build().openInput();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = -1;
            while ((next = fileInput.read()) != -1) {
                byteArrayOutputStream.write(next);
            }
            json = new JSONArray(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));
            return json;

        } catch(Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public final void removeEntry(String entry) {
        this.config.remove(entry);
    }

    /**
     * Sets passphrase, which decrypt2 uses as its key. On any failure the exception is only
     * printed and passphrase keeps its previous value, which is "" until a first successful
     * unlock.
     */
    public final void unlock(String salt) {
        try {
            AesCipher aesCipher = new AesCipher();
            passphrase = aesCipher.decrypt(salt, this.decrypt(secret));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole content of z.txt with the given array. Failures are only printed.
     */
    public final void saveZArray(JSONArray zArray) {
        try {
            Context applicationContext = getApplicationContext();

            StoreKey.KeyBuilder mkb = new StoreKey.KeyBuilder(applicationContext);
            mkb.setDefaults();
            StoreKey mk = mkb.build();

            File file = new File(getFilesDir(), "z.txt");
            SecureFile ef = new SecureFile.FileBuilder(applicationContext, file, mk).build();
            byte[] zArrayBytes = zArray.toString().getBytes(StandardCharsets.UTF_8);
            try {
                SecureFile.FileOutput output = ef.openOutput();
                output.write(zArrayBytes);
                output.flush();
                output.close();
            } catch(Exception ee) {
                // The file may already exist; remove it and write again
                boolean deleted = file.delete();
                // If the delete fails, nothing is written and the old z.txt stays as it was.
                if(deleted) {
                    SecureFile.FileOutput output = ef.openOutput();
                    output.write(zArrayBytes);
                    output.flush();
                    output.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveYArray(JSONArray yArray) {
        try {
            Context applicationContext = getApplicationContext();
            StoreKey.KeyBuilder mkb = new StoreKey.KeyBuilder(applicationContext);
            mkb.setDefaults();
            StoreKey mk = mkb.build();
            File file = new File(getFilesDir(), "y.txt");
            SecureFile ef = new SecureFile.FileBuilder(applicationContext, file, mk).build();
            byte[] yArrayBytes = yArray.toString().getBytes(StandardCharsets.UTF_8);
            try {
                SecureFile.FileOutput output = ef.openOutput();
                output.write(yArrayBytes);
                output.flush();
                output.close();
            } catch(Exception ee) {
                // The file may already exist; remove it and write again
                boolean deleted = file.delete();
                // If the delete fails, nothing is written and the old y.txt stays as it was.
                if(deleted) {
                    SecureFile.FileOutput output = ef.openOutput();
                    output.write(yArrayBytes);
                    output.flush();
                    output.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
