/*
 * Shows the settings menu as a list and opens the matching screen, mail composer or web page when
 * a row is tapped. onResume builds the rows each time it runs unpaused, and the click handler set
 * in onCreate maps list positions back to those rows, so the two must stay in the same order. A
 * paused flag set in onPause turns the next onResume into a jump to the login screen instead of a
 * rebuild. The screen also installs a theft-sensor listener that opens login on state 100, and it
 * stops and starts that monitor along with the activity.
 */
package br.com.mirovan.isenhas;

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

import app.callbacks.ItemAdapter;

import br.com.mirovan.isenhas.cloud.business.cloud_business_email;
import br.com.mirovan.isenhas.premium.premium_account;
import br.com.mirovan.isenhas.premium.premium_import;
import br.com.mirovan.isenhas.premium.premium_smartpaths;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

public class settings extends AppCompatActivity {

    /**
     * Given an ItemAdapter in onResume; its clicks are wired once in onCreate.
     */
    public ListView listView;

    /**
     * Becomes true on the first onPause and is never reset here, so every later onResume of this
     * instance redirects to login.
     */
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull makes a missing action bar fail here with a NullPointerException instead
        // of later at the setters.
        Objects.requireNonNull(actionBar).setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">"+getString(R.string.settings)+"</font>"));
        // FLAG_SECURE treats the window content as secure, keeping it out of screenshots and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);


        listView = (ListView)findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions follow the row order built in onResume: 0 change key, 1 account, 3
                // autofill, 4 smart folders, 5 biometry, 6 theft protection, 7 import, 8 export,
                // 10 mail support, 11 whatssupport row, 12 feedback row, 13 terms, 14 privacy, 15
                // about, 17 business sign-in. Positions 2, 9 and 16 are spacer rows and 18 is the
                // footer, so taps there do nothing.
                if(position == 0){
                    //change your password
                    intent = new Intent(settings.this, change_master_key.class);
                    startActivity(intent);
                }else if(position == 1){
                    //premium
                    intent = new Intent(settings.this, premium_account.class);
                    startActivity(intent);
                }else if(position == 3){
                    //autofill
                    intent = new Intent(settings.this, autofill_tutorial.class);
                    startActivity(intent);
                }else if(position == 4){
                    //smart folders
                    intent = new Intent(settings.this, premium_smartpaths.class);
                    startActivity(intent);
                }else if(position == 5){
                    //biometry
                    intent = new Intent(settings.this, biometry.class);
                    startActivity(intent);
                }else if(position == 7){
                    //import
                    intent = new Intent(settings.this, premium_import.class);
                    startActivity(intent);
                }else if(position == 6){
                    //theft protection
                    intent = new Intent(settings.this, theft_protection.class);
                    startActivity(intent);
                }else if(position == 8){
                    //export
                    intent = new Intent(settings.this, export_passwords.class);
                    startActivity(intent);
                }else if(position == 10) {
                    //mail support
                    try {
                        // startActivity throws when no app handles the mail intent, and the catch
                        // turns that into a toast; the subject comes from the contact_us string.
                        intent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:support@contact.example?subject=" + getString(R.string.contact_us)));
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(settings.this, getString(R.string.error_openmail), Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 11){
                    //help center
                    try{
                        // Same guard as the mail row: a failed launch only shows a toast.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550000000"));
                        startActivity(myIntent);
                    }catch (Exception e){
                        Toast.makeText(settings.this, getString(R.string.error_openwebsite), Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 12){
                    try{
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vault.example"));
                        startActivity(myIntent);
                    }catch (Exception e){
                        Toast.makeText(settings.this, getString(R.string.error_openwebsite), Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 13){
                    //terms and agreements
                    intent = new Intent(settings.this, terms.class);
                    startActivity(intent);
                }else if(position == 14){
                    //privacy policy
                    intent = new Intent(settings.this, privacy.class);
                    startActivity(intent);
                }else if(position == 15){
                    //about us
                    intent = new Intent(settings.this, aboutus.class);
                    startActivity(intent);
                }else if(position == 17){
                    //business version
                    intent = new Intent(settings.this, cloud_business_email.class);
                    startActivity(intent);
                }
            }
        });

        // Each screen in this group calls initialize in onCreate and then takes over the monitor's
        // single listener field, so state changes go to the listener of whichever of these screens
        // ran onCreate last.
        TheftSensorMonitor.initialize(this);

        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();

        // This assignment replaces any listener this monitor held before. State 100 sends the user
        // to login.
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 100 is acted on; login is started on top without finishing this
                // screen.
                if(state == 100){
                    Intent intent = new Intent(settings.this, login.class);
                    startActivity(intent);
                }
            }
        };


    }

    @Override
    public final void onBackPressed() {
        // The default back handling runs first, then the list screen is started explicitly instead
        // of relying on the back stack.
        super.onBackPressed();
        Intent intent = new Intent(this, list.class);
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button takes the same path as the back key; other items return
        // false and are left to other handlers.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        // Monitoring stops whenever the screen leaves the foreground and is restarted in onResume.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring restarts before the paused check, so it is running even when this resume only
        // redirects to login.
        TheftSensorMonitor.getInstance().startMonitoring();
        // After any pause, this resume opens login and skips rebuilding the list.
        if (paused)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }else{
            try{
                SharedPreferences mPrefs = getSharedPreferences("User", MODE_PRIVATE);
                String pathsAlert = mPrefs.getString("pathsAlert", "NOTOKEN");
                String autofillAlert = mPrefs.getString("autofillAlert", "NOTOKEN");
                // Each row is a JSONObject holding a display name and a drawable id; a new list
                // and adapter are built on every unpaused resume.
                ArrayList<JSONObject> rows = new ArrayList<>();


                JSONObject row = new JSONObject();
                row.put("name", getString(R.string.change_key));
                row.put("image", R.drawable.change);
                rows.add(row);

                JSONObject accountRow = new JSONObject();
                accountRow.put("name", getString(R.string.account));
                accountRow.put("image", R.drawable.user);
                rows.add(accountRow);

                // ESPACO
                row = new JSONObject();
                // Spacer rows use the literal name "space" instead of a string resource, and the
                // click handler has no branch for their positions (2, 9, 16).
                row.put("name", "space");
                row.put("image", R.drawable.feedback);
                rows.add(row);

                JSONObject featureRow = new JSONObject();
                featureRow.put("name", getString(R.string.autofill));
                featureRow.put("image", R.drawable.autofill);
                rows.add(featureRow);

                featureRow = new JSONObject();
                featureRow.put("name", getString(R.string.smartfolders));
                featureRow.put("image", R.drawable.path);
                rows.add(featureRow);


                featureRow = new JSONObject();
                featureRow.put("name", getString(R.string.biometry));
                featureRow.put("image", R.drawable.biometry);
                rows.add(featureRow);

                featureRow = new JSONObject();
                featureRow.put("name", getString(R.string.theft_protection));
                featureRow.put("image", R.drawable.robber);
                rows.add(featureRow);

                JSONObject transferRow = new JSONObject();
                transferRow.put("name", getString(R.string.importpasswords));
                transferRow.put("image", R.drawable.upload);
                rows.add(transferRow);

                transferRow = new JSONObject();
                transferRow.put("name", getString(R.string.export_passwords));
                transferRow.put("image", R.drawable.download);
                rows.add(transferRow);

                // ESPACO
                row = new JSONObject();
                row.put("name", "space");
                row.put("image", R.drawable.feedback);
                rows.add(row);

                JSONObject mailRow = new JSONObject();
                mailRow.put("name", getString(R.string.mailsupport));
                mailRow.put("image", R.drawable.feedback);
                rows.add(mailRow);

                JSONObject contactRow = new JSONObject();
                contactRow.put("name", getString(R.string.whatssupport));
                contactRow.put("image", R.drawable.whatsapp);
                rows.add(contactRow);

                contactRow = new JSONObject();
                contactRow.put("name", getString(R.string.feedback));
                contactRow.put("image", R.drawable.websiteapp);
                rows.add(contactRow);

                JSONObject infoRow = new JSONObject();
                infoRow.put("name", getString(R.string.terms));
                infoRow.put("image", R.drawable.terms);
                rows.add(infoRow);

                infoRow = new JSONObject();
                infoRow.put("name", getString(R.string.privacy));
                infoRow.put("image", R.drawable.privacy);
                rows.add(infoRow);

                infoRow = new JSONObject();
                infoRow.put("name", getString(R.string.aboutus_menu));
                infoRow.put("image", R.drawable.aboutus);
                rows.add(infoRow);

                // ESPACO
                row = new JSONObject();
                row.put("name", "space");
                row.put("image", R.drawable.feedback);
                rows.add(row);

                JSONObject businessRow = new JSONObject();
                businessRow.put("name", getString(R.string.signin_business));
                businessRow.put("image", R.drawable.signin);
                rows.add(businessRow);

                // The footer is the last row, index 18, after business sign-in at 17; adding a row
                // above it shifts every later index used in onItemClick.
                row = new JSONObject();
                row.put("name", "footer");
                row.put("image", R.drawable.aboutus);
                rows.add(row);

                // Any exception while building rows, such as a failed JSONObject.put, is printed,
                // and the list then gets no new adapter.
                ItemAdapter itemAdapter = new ItemAdapter(this, rows, 2);
                listView.setAdapter(itemAdapter);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
