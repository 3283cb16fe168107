package br.com.mirovan.isenhas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;

import br.com.mirovan.isenhas.premium.premium_list;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

/**
 * Unlock screen: every screen comes back here after a pause or on the theft monitor's event 100.
 * The typed master key is compared with the decrypted prefs "masterKey", or the biometric prompt
 * unlocks (unless biometry is "no"). A free user then goes to list; a cloud user's subscription is
 * checked first and leads to premium_list, or to subscription_error when it has lapsed.
 */
public class login extends AppCompatActivity {

    public application app;
    public EditText uniqueField;
    public TextView uniqueLabel;
    public Button eyeButton;
    public BiometricPrompt biometricPrompt;

    public void eye(View view) {
        if (uniqueField.getInputType() == InputType.TYPE_CLASS_TEXT) {
            uniqueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invisible));
        } else {
            uniqueField.setInputType(InputType.TYPE_CLASS_TEXT);
            eyeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.visible));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        uniqueLabel = findViewById(R.id.uniqueLabel);
        uniqueField = findViewById(R.id.unique);
        eyeButton = findViewById(R.id.eye);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        app = (application) getApplication();

        FirebaseApp.initializeApp(this);

        ApiClient.initialize(this);

        biometricPrompt = new BiometricPrompt(this, ExecutorCompat.create(new Handler(getMainLooper())),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        uniqueField.requestFocus();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        uniqueField.requestFocus();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        unlocked();
                    }
                });
    }

    @Override
    public final void onResume() {
        super.onResume();

        SharedPreferences sharedPref = getSharedPreferences("User", Activity.MODE_PRIVATE);
        String masterKey = sharedPref.getString("masterKey", "NOTOKEN");
        String biometry = sharedPref.getString("biometry", "NOTOKEN");

        // Without a master key there is nothing to unlock with: welcome, as list does.
        if (masterKey.matches("NOTOKEN")) {
            startActivity(new Intent(this, welcome.class));
            return;
        }

        if (!biometry.equals("no") && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.biometric_title))
                    .setDescription(getString(R.string.login_biometric))
                    .setNegativeButtonText(getString(R.string.use_password))
                    .build();
            biometricPrompt.authenticate(promptInfo);
        } else {
            uniqueField.requestFocus();
        }
    }

    /**
     * Back leaves the app instead of returning to the locked screen below.
     */
    @Override
    public final void onBackPressed() {
        moveTaskToBack(true);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void next(View view) {
        try {
            SharedPreferences sharedPref = getSharedPreferences("User", Activity.MODE_PRIVATE);
            String masterKey = sharedPref.getString("masterKey", "NOTOKEN");
            if (app.decrypt(masterKey).equals(uniqueField.getText().toString())) {
                uniqueLabel.setTextColor(Color.WHITE);
                uniqueField.setText("");
                unlocked();
            } else {
                uniqueLabel.setTextColor(Color.rgb(234, 27, 74));
                application.showError(this, getString(R.string.login_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "NOTOKEN" as premiumEmail is a free user: list. A cloud user's subscription (the business
     * one when prefs business is "ok") must answer 200 before premium_list opens; any other
     * answer opens subscription_error.
     */
    public void unlocked() {
        SharedPreferences sharedPref = getSharedPreferences("User", Activity.MODE_PRIVATE);
        if (sharedPref.getString("premiumEmail", "NOTOKEN").equals("NOTOKEN")) {
            startActivity(new Intent(this, list.class));
            return;
        }

        ApiClient.ResultCallback<JSONObject> callback = new ApiClient.ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                try {
                    if (response.getInt("statusCode") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // The status (ACTIVE or CANCELLED) is what premium_settings and premium_account show.
                        if (data != null && data.has("status")) {
                            SharedPreferences.Editor editor = getSharedPreferences("User", Activity.MODE_PRIVATE).edit();
                            editor.putString("subscriptionStatus", data.getString("status"));
                            editor.apply();
                        }
                        startActivity(new Intent(login.this, premium_list.class));
                    } else {
                        // 401 too: going back to login would only come here again, while
                        // subscription_error leads through the paywall to signing in anew.
                        startActivity(new Intent(login.this, subscription_error.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (sharedPref.getString("business", "NOTOKEN").equals("ok")) {
            ApiClient.getInstance().checkBusinessSubscription(callback);
        } else {
            ApiClient.getInstance().checkSubscription(callback);
        }
    }
}
