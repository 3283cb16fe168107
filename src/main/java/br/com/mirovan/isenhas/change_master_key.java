/*
 * Lets the user set a master key: two fields must match before the key is encrypted and saved in
 * the "User" preferences, and a live label rates the first field's strength as the user types.
 * Skipping goes to the plain or premium list, depending on whether a premium email was saved.
 * Screenshots are blocked for this screen, and back returns to the welcome screen.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.mirovan.isenhas.premium.premium_list;

import com.google.firebase.analytics.FirebaseAnalytics;

import strength.PasswordStrength;

public class change_master_key extends AppCompatActivity
{
    public EditText passwordInput;
    public EditText confirmInput;
    public TextView uniqueLabel;
    public TextView confirmLabel;
    /**
     * Application object, cast in onCreate, that provides encrypt for the saved key.
     */
    public application app;
    public TextView strengthLabel;

    /**
     * Closes the soft keyboard shown for the given view's window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {

        // super finishes this activity, and the welcome screen is then started explicitly.
        super.onBackPressed();
        Intent i = new Intent(this, welcome.class);
        startActivity(i);

    }

    public void next(View view) {

        // Both fields must be non-empty and equal; for example "abc" and "abd" fail and both
        // labels turn red.
        if(passwordInput.length()!=0 && passwordInput.getText().toString().equals(confirmInput.getText().toString()) && confirmInput.length()!=0)
        {
            uniqueLabel.setTextColor(Color.WHITE);
            confirmLabel.setTextColor(Color.WHITE);

            SharedPreferences.Editor userData = getSharedPreferences("User", MODE_PRIVATE).edit();

            // Only the encrypted form of the key is written; apply saves asynchronously while the
            // success screen opens.
            userData.putString("masterKey", app.encrypt(passwordInput.getText().toString()));
            userData.apply();

            // FIREBASE EVENTS
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            // Logs only the event name, with an empty parameter bundle.
            mFirebaseAnalytics.logEvent("master_key_created", bundle);

            Intent i = new Intent(this, success.class);
            startActivity(i);
        }
        else
        {
            // A mismatch or an empty field marks both labels red, since either field can be the
            // cause.
            uniqueLabel.setTextColor(Color.rgb(234,27,74));
            confirmLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.changekey_error));
        }
    }

    public void notnow(View view) {

        // FIREBASE EVENTS
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("master_key_skip", bundle);

        SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
        // "NOTOKEN" is the default when no premium email was ever saved, so it selects the free
        // list.
        String premiumEmail = pref.getString("premiumEmail", "NOTOKEN");

        Intent i;
        if(premiumEmail.equals("NOTOKEN"))
        {
            i = new Intent(this, list.class);
        }
        else
            i = new Intent(this, premium_list.class);

        startActivity(i);

    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_master_key);

        uniqueLabel = (TextView) findViewById(R.id.uniqueLabel);
        confirmLabel = (TextView) findViewById(R.id.confirmLabel);
        confirmInput = (EditText) findViewById( R.id.confirm);
        passwordInput = (EditText) findViewById(R.id.unique);

        // ACTION BAR
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));

        // The font tag holds no text, so the action bar title is empty.
        String text="<font color=#595959  face=\"Times New Roman\"></font>";
        getSupportActionBar().setTitle( Html.fromHtml(text));

        app = (application) getApplication();

        strengthLabel = (TextView) findViewById(R.id.strengthLabel);

        // DISABLE SCREENSHOTS
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The strength label stays hidden until the first edit of the password field.
        strengthLabel.setVisibility(View.INVISIBLE);

        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            // Recomputes the strength from the whole text on every change: one pass sets flags for
            // special, digit, upper and lower case characters, then the length and the required
            // flags in PasswordStrength give a score.
            public void afterTextChanged(Editable s) {
                strengthLabel.setVisibility(View.VISIBLE);
                String password = s.toString();
                PasswordStrength strength = PasswordStrength.WEAK;

                // Contains uppercase characters.
                boolean uppercase = false;

                // Contains lowercase characters.
                boolean lowercase = false;

                // Contains numeric characters.
                boolean digit = false;

                // Contains special characters.
                boolean special = false;

                // Each character sets at most one flag because every branch ends with continue;
                // for "aB1!" the pass sets lower from a, upper from B, digit from 1 and special
                // from !.
                for(int i=0; i<password.length(); i++)
                {
                    char c = password.charAt(i);

                    // If a special character hasn't been found
                    // and the character is neither a letter nor a digit,
                    // mark it and skip over to the next character.
                    if(!special && !Character.isLetterOrDigit(c))
                    {
                        special = true;
                        continue;
                    }

                    // If a digit hasn't been found and the character is numeric
                    // then skip over to the next character.
                    if(!digit && Character.isDigit(c))
                    {
                        digit = true;
                        continue;
                    }

                    // If an upper or lower case character hasn't been found yet,
                    // record the case of this character.
                    if(!uppercase || !lowercase)
                    {
                        if (Character.isUpperCase(c))
                        {
                            uppercase = true;
                        }
                        else if (Character.isLowerCase(c))
                            lowercase = true;

                        continue;
                    }
                }

                // Texts no longer than MIN_LENGTH keep WEAK; longer ones get a score of at least
                // 1, so they are never rated WEAK.
                if(password.length()>PasswordStrength.MIN_LENGTH)
                {
                    int score = 0;

                    // Checks run in order, and the first missing required class stops at score 1;
                    // only a text with every required class is rated by length, 3 above
                    // STRONG_LENGTH and 2 otherwise.
                    if(PasswordStrength.REQUIRE_SPECIAL && !special)
                    {
                        // Failed to reach minimum special characters
                        score=1;
                    }
                    else
                    if(PasswordStrength.REQUIRE_UPPERCASE && !uppercase)
                    {
                        // Failed to reach minimum uppercase characters
                        score=1;
                    }
                    else
                    if(PasswordStrength.REQUIRE_DIGIT && !digit)
                    {
                        // Failed to reach minimum numeric characters
                        score=1;
                    }
                    else
                    if(password.length()>PasswordStrength.STRONG_LENGTH)
                    {
                        // Length is longer than the strong length
                        // This password is very strong
                        score=3;
                    }
                    else
                    {
                        // Hasn't got that many characters, so this password must only be a strong password
                        score=2;
                    }

                    // Maps score 0 to WEAK, 1 to MEDIUM, 2 to STRONG and 3 to VERY_STRONG.
                    strength = score != 0 ? score != 1 ? score != 2 ? PasswordStrength.VERY_STRONG : PasswordStrength.STRONG : PasswordStrength.MEDIUM : PasswordStrength.WEAK;
                }

                // The display is chosen by comparing the level's label text with fixed English
                // words; a label matching none of them falls to the very strong branch.
                if(strength.getLabel(change_master_key.this).equals("Weak"))
                {
                    strengthLabel.setText(R.string.weak);
                    strengthLabel.setTextColor(Color.parseColor("#E52449"));
                }
                else
                if(strength.getLabel(change_master_key.this).equals("Medium"))
                {
                    strengthLabel.setText(R.string.reasonable);
                    strengthLabel.setTextColor(Color.parseColor("#F5BB00"));
                }
                else
                if(strength.getLabel(change_master_key.this).equals("Strong"))
                {
                    strengthLabel.setText(R.string.strong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                }
                else
                {
                    strengthLabel.setText(R.string.verystrong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                }
            }
        });
    }

    /**
     * The action bar's home button acts as the back button; other items are not handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
