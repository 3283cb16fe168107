/*
 * Shows the premium settings menu as a list and opens the matching screen, mail app or web page
 * when a row is tapped. onResume builds the rows from the "User" preferences, with badges for the
 * account, autofill and smart folders rows, and hands them to ItemAdapter. The click handler
 * depends on that row order, so positions in both places must stay in step. TheftSensorMonitor is
 * stopped in onPause and restarted in onResume, and any resume after a pause sends the user to
 * login instead of building the menu.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.aboutus;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.autofill_tutorial;
import br.com.mirovan.isenhas.biometry;
import br.com.mirovan.isenhas.change_master_key;
import br.com.mirovan.isenhas.export_passwords;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.privacy;
import br.com.mirovan.isenhas.terms;
import br.com.mirovan.isenhas.theft_protection;

import app.callbacks.ItemAdapter;

import java.util.ArrayList;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class premium_settings extends AppCompatActivity {
    

    /**
     * Filled only in onResume, because the adapter is built there rather than in onCreate.
     */
    public ListView menuList;
    /**
     * Set in onPause and never cleared in this class, so only the first onResume of an instance
     * builds the menu and every later one opens login.
     */
    public boolean paused = false;
    /**
     * Cast application object, used in onResume to call decrypt on the stored permission value.
     */
    public application app;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_settings);

        {   //Change action bar color
            //Customizing Action Bar (visual)
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
            String text = "<font color=#FFFFFF  face=\"Times New Roman\">" + getString(R.string.settings) + "</font>";
            getSupportActionBar().setTitle(Html.fromHtml(text));
        }

        //Blocks screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        menuList = findViewById(R.id.list);
        app = (application) getApplication();

        // Opens the screen for the tapped menu entry
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions index the rows list built in onResume. Positions 2 and 10 are spacer
                // rows and 17 is the footer, so they have no branch and a tap on them does
                // nothing. Inserting or moving a row there shifts every later position checked
                // here.
                if (position == 0) {
                    Intent intent = new Intent(premium_settings.this, change_master_key.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(premium_settings.this, premium_account.class);
                    startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(premium_settings.this, autofill_tutorial.class);
                    startActivity(intent);
                } else if (position == 4) {
                    Intent intent = new Intent(premium_settings.this, premium_smartpaths.class);
                    startActivity(intent);
                } else if (position == 5) {
                    Intent intent = new Intent(premium_settings.this, biometry.class);
                    startActivity(intent);
                } else if (position == 6) {
                    Intent intent = new Intent(premium_settings.this, theft_protection.class);
                    startActivity(intent);
                } else if (position == 7) {
                    Intent intent = new Intent(premium_settings.this, premium_recovery_key.class);
                    startActivity(intent);
                } else if (position == 8) {
                    Intent intent = new Intent(premium_settings.this, premium_import.class);
                    startActivity(intent);
                } else if (position == 9) {
                    Intent intent = new Intent(premium_settings.this, export_passwords.class);
                    startActivity(intent);
                } else if (position == 11) {
                    try {
                        // ACTION_SENDTO with a mailto URI is handled by mail apps, and the subject
                        // is the localized contact-us string. If no app can handle it,
                        // startActivity throws, and the catch shows a toast instead of crashing.
                        Intent intent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:support@passwords.example" + "?subject=" + getString(R.string.contact_us)));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(premium_settings.this, getString(R.string.error_openmail), Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 12) {
                    try {
                        // Same fallback as the mail row: if no app can open the link, the website
                        // error toast is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(premium_settings.this, getString(R.string.error_openwebsite), Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 13) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://passwords.example"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(premium_settings.this, getString(R.string.error_openwebsite), Toast.LENGTH_SHORT).show();
                    }
                } else  if (position == 14) {
                    Intent intent = new Intent(premium_settings.this, terms.class);
                    startActivity(intent);
                } else  if (position == 15) {
                    Intent intent = new Intent(premium_settings.this, privacy.class);
                    startActivity(intent);
                } else  if (position == 16) {
                    Intent intent = new Intent(premium_settings.this, aboutus.class);
                    startActivity(intent);
                }
            }
        });

        //Session timeout variables and initialization
        TheftSensorMonitor.initialize(this);
        // The monitor is initialized with this activity before its listener is set. listener is a
        // plain field on the instance getInstance returns, so this assignment replaces any
        // listener an earlier screen put there.
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int event) {
                // Only event 100 is acted on; any other value is ignored.
                if (event == 100) {
                    // Send user to login page
                    Intent intent = new Intent(premium_settings.this, login.class);
                    startActivity(intent);
                }
            }
        };

    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed finishes this activity, and premium_list is then started explicitly,
        // so back leads there rather than to the screen below.
        super.onBackPressed();
        Intent intent = new Intent(premium_settings.this, premium_list.class);
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //Goes to the backwards activity when the bar button is pressed
        if (id == android.R.id.home) {

            // The up arrow reuses the back path so both reach premium_list; other items return
            // false so the framework can handle them.
            onBackPressed();
            return true;
        }

        return false;
    }

    //Session timeout methods
    @Override
    public final void onPause() {
        super.onPause();

        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        // Stopping here and restarting in onResume keeps the monitor active only while this screen
        // is in the foreground.
        sessionManager.stopMonitoring();
        paused = true;

    }

    @Override
    public final void onResume() {
        super.onResume();

        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.startMonitoring();

        // After a pause the menu is not rebuilt; login is started on top of this screen.
        if (paused){
            //Send user to login page
            Intent intent = new Intent(premium_settings.this, login.class);
            startActivity(intent);
        }
        else {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
                // Missing keys default to "NOTOKEN", which is not "ok". On a fresh install, for
                // example, both the autofill and smart folders rows show a "1" badge.
                String pathsAlert = sharedPreferences.getString("pathsAlert", "NOTOKEN");
                String autofillAlert = sharedPreferences.getString("autofillAlert", "NOTOKEN");

                String permission = sharedPreferences.getString("permission", "NOTOKEN");
                if (!permission.equals("NOTOKEN")) {
                    app.decrypt(permission);
                }

                // Each row is a JSONObject with "name" and "image" plus an optional "count" badge.
                // List positions follow the order of rows.add, not the order of the declarations,
                // which is why spaceRow lands at position 2.
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();

                JSONObject changeKeyRow = new JSONObject();
                JSONObject spaceRow = new JSONObject();
                JSONObject accountRow = new JSONObject();
                JSONObject autofillRow = new JSONObject();
                JSONObject smartFoldersRow = new JSONObject();
                JSONObject biometryRow = new JSONObject();
                JSONObject theftProtectionRow = new JSONObject();
                JSONObject recoveryKeyRow = new JSONObject();
                JSONObject importRow = new JSONObject();
                JSONObject exportRow = new JSONObject();
                JSONObject secondSpaceRow = new JSONObject();
                JSONObject mailRow = new JSONObject();
                JSONObject whatsappRow = new JSONObject();
                JSONObject websiteRow = new JSONObject();
                JSONObject termsRow = new JSONObject();
                JSONObject privacyRow = new JSONObject();
                JSONObject aboutUsRow = new JSONObject();
                JSONObject footerRow = new JSONObject();

                changeKeyRow.put("name", getString(R.string.change_key));
                changeKeyRow.put("image", R.drawable.change);
                rows.add(changeKeyRow);

                accountRow.put("name", getString(R.string.account));
                accountRow.put("image", R.drawable.user);

                // Defaults to "ACTIVE", so only an explicit "CANCELLED" puts the check label as a
                // badge on the account row.
                String subscriptionStatus = sharedPreferences.getString("subscriptionStatus", "ACTIVE");
                if (subscriptionStatus.equals("CANCELLED")) {
                    accountRow.put("count", getString(R.string.check));
                }

                rows.add(accountRow);


                // Position 2. This row uses the literal name "space" instead of a string resource,
                // and the click handler has no branch for it.
                spaceRow.put("name", "space");
                spaceRow.put("image", R.drawable.feedback);
                rows.add(spaceRow);

                autofillRow.put("name", getString(R.string.autofill));
                autofillRow.put("image", R.drawable.autofill);
                if(!autofillAlert.equals("ok")) {
                    autofillRow.put("count", "1");
                }
                rows.add(autofillRow);

                smartFoldersRow.put("name", getString(R.string.smartfolders));
                smartFoldersRow.put("image", R.drawable.path);
                // premium_smartpaths writes "ok" to pathsAlert in its onCreate, so this badge
                // clears once that screen has been opened.
                if(!pathsAlert.equals("ok")) {
                    smartFoldersRow.put("count", "1");
                }
                rows.add(smartFoldersRow);

                biometryRow.put("name", getString(R.string.biometry));
                biometryRow.put("image", R.drawable.biometry);
                rows.add(biometryRow);

                theftProtectionRow.put("name", getString(R.string.theft_protection));
                theftProtectionRow.put("image", R.drawable.robber);
                rows.add(theftProtectionRow);

                recoveryKeyRow.put("name", getString(R.string.recovery_key));
                recoveryKeyRow.put("image", R.drawable.key);
                rows.add(recoveryKeyRow);

                importRow.put("name", getString(R.string.importpasswords));
                importRow.put("image", R.drawable.upload);
                rows.add(importRow);

                exportRow.put("name", getString(R.string.export_passwords));
                exportRow.put("image", R.drawable.download);
                rows.add(exportRow);

                // Position 10, the second spacer; the rows after it map to the contact branches 11
                // to 13.
                secondSpaceRow.put("name", "space");
                secondSpaceRow.put("image", R.drawable.feedback);
                rows.add(secondSpaceRow);

                mailRow.put("name", getString(R.string.mailsupport));
                mailRow.put("image", R.drawable.feedback);
                rows.add(mailRow);

                whatsappRow.put("name", getString(R.string.whatssupport));
                whatsappRow.put("image", R.drawable.whatsapp);
                rows.add(whatsappRow);

                websiteRow.put("name", getString(R.string.feedback));
                websiteRow.put("image", R.drawable.websiteapp);
                rows.add(websiteRow);

                termsRow.put("name", getString(R.string.terms));
                termsRow.put("image", R.drawable.terms);
                rows.add(termsRow);

                privacyRow.put("name", getString(R.string.privacy));
                privacyRow.put("image", R.drawable.privacy);
                rows.add(privacyRow);

                aboutUsRow.put("name", getString(R.string.aboutus_menu));
                aboutUsRow.put("image", R.drawable.aboutus);
                rows.add(aboutUsRow);

                // Position 17, the last row, which has no matching click branch.
                footerRow.put("name", "footer");
                footerRow.put("image", R.drawable.aboutus);
                rows.add(footerRow);

                ItemAdapter adapter = new ItemAdapter(premium_settings.this, rows, 2);
                menuList.setAdapter(adapter);
            } catch (Exception e) {
                // Any exception while building rows, such as a JSONException from put, is printed,
                // and the list gets no new adapter.
                e.printStackTrace();
            }
        }

    }

}
