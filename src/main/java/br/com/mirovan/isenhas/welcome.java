/*
 * First-run activity that starts Firebase with App Check, using Play Integrity or the debug
 * provider when ApiClient reports debug mode. It then creates a random 256-bit AES key and a CBC
 * IV and writes them, base64-encoded under "key" and "iv", into the encrypted file x.txt in the
 * app's files directory. Its next button opens change_master_key, and each resume moves on to
 * login once a master key is saved.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.json.JSONObject;

public class welcome extends AppCompatActivity {

	public void next (View view) {
		// Opens the master key setup screen without finishing this one.
		Intent intent = new Intent (this, change_master_key.class);
		this.startActivity(intent);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
	
			FirebaseApp.initializeApp(this);

			// Play Integrity is installed first; ApiClient must be initialized before getInstance
			// is read, and in debug mode the debug provider replaces it.
			FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());

			ApiClient.initialize(this);

			if(ApiClient.getInstance().debugMode){
				FirebaseAppCheck.getInstance().installAppCheckProviderFactory(DebugAppCheckProviderFactory.getInstance());
			}
		
		application app = (application) getApplication();

			// Generates a random AES key and IV and stores them in the encrypted file x.txt
			try {

				Context context = app.getApplicationContext();

				// The MasterKey with the AES256_GCM scheme is held in the Android keystore and
				// protects x.txt.
				MasterKey.Builder mb = new MasterKey.Builder(context);
				mb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
				MasterKey mk = mb.build();

				EncryptedFile.Builder efb = new EncryptedFile.Builder(context, new File(app.getFilesDir(), "x.txt"), mk,
						EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB);
				EncryptedFile ef = efb.build();

				// A new key is generated on every onCreate; EncryptedFile refuses to open an
				// output stream for a file that already exists, so a later run fails the write,
				// prints the error and keeps the first key.
				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				keyGen.init(256);

				Key key = keyGen.generateKey();

				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
				// Init in encrypt mode without an IV lets the provider choose a random 16-byte IV,
				// which getIV reads back; this cipher never encrypts any data.
				cipher.init(Cipher.ENCRYPT_MODE, key);

				byte[] iv = cipher.getIV();

				JSONObject keyData = new JSONObject();
				// Base64.DEFAULT appends a line break: the 32-byte key becomes 44 characters and
				// the 16-byte IV 24, each followed by a newline.
				keyData.put("key", Base64.encodeToString(key.getEncoded(), Base64.DEFAULT));
				keyData.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));

				byte[] byteArray = keyData.toString().getBytes(StandardCharsets.UTF_8);

				// The JSON text goes to the file as UTF-8 bytes; any failure here is printed and
				// the activity continues without the file.
				FileOutputStream outputStream = ef.openFileOutput();
				outputStream.write(byteArray);
				outputStream.flush();
				outputStream.close();

			} catch (Exception e){
				e.printStackTrace();
			}
		
	}

	@Override
	public final void onResume() {
		// The stored master key is tested with matches, which with this pattern behaves as an
		// exact comparison with "NOTOKEN"; when a key is saved, login is started on every resume
		// and this activity stays on the back stack.
		super.onResume();

		SharedPreferences sharedPref = getSharedPreferences("User", Activity.MODE_PRIVATE);

		String masterKey = sharedPref.getString("masterKey", "NOTOKEN");

		if(!masterKey.matches("NOTOKEN")) {
			Intent intent = new Intent (this, login.class);
			this.startActivity(intent);
		}
	}
}
