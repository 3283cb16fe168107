/*
 * Shows the account summary as a list of label and value rows, guarded by the theft sensor.
 * onCreate reads the User preferences to build the plan, status and email rows, plus an action row
 * for non-business users. A click on that action row opens either the cloud screen or the Play
 * subscriptions page. The theft monitor is initialized and given a listener in onCreate, stopped
 * in onPause and restarted in onResume, and any resume after a pause sends the user to login.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapters.AccountListAdapter;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.settings;

import java.util.ArrayList;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class premium_account extends AppCompatActivity {

    public ListView listView;
    public application app;
    /**
     * "-" marks that no premium email is stored; the plan row, the action row text and the click
     * target all test for it.
     */
    public String email = "-";
    /**
     * Set in onPause and read in onResume, so the first resume after creation does not force a
     * login.
     */
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_account);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + getString(R.string.account) + "</font>"));
        listView = (ListView)findViewById(R.id.list);
        app = (application) getApplication();

        SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
        if(!settings.getString("premiumEmail","NOTOKEN").equals("NOTOKEN")) {
            email = app.decrypt(settings.getString("premiumEmail","NOTOKEN"));
        }

        // Any stored business value, whatever its content, makes the plan Business and removes the
        // action row.
        String companyProfile = settings.getString("business","NOTOKEN");

        ArrayList<JSONObject> data = new ArrayList<>();
        try {
            JSONObject row;

            // Business takes precedence over a premium email, which takes precedence over Free.
            // The key "email" holds the row label and "companyprofile" holds its value for
            // AccountListAdapter.
            if(!companyProfile.equals("NOTOKEN")) {
                row = new JSONObject();
                row.put("email", getString(R.string.plan));
                row.put("companyprofile", "Business");
                data.add(row);
            } else  if(!email.equals("-")) {
                row = new JSONObject();
                row.put("email", getString(R.string.plan));
                row.put("companyprofile", "Premium");
                data.add(row);
            }else{
                row = new JSONObject();
                row.put("email", getString(R.string.plan));
                row.put("companyprofile",getString(R.string.free));
                data.add(row);
            }

            row = new JSONObject();
            row.put("email", getString(R.string.status));
            String status = "ACTIVE";
            String color = "green";
            // A missing subscriptionStatus defaults to ACTIVE; only the exact string CANCELLED
            // turns the row red.
            if(settings.getString("subscriptionStatus", status).equals("CANCELLED")) {
                status = getString(R.string.cancelled);
                color = "red";
            }else{
                status = getString(R.string.active);
            }
            row.put("companyprofile", status);
            row.put("color", color);
            data.add(row);

            row = new JSONObject();
            row.put("email", getString(R.string.email));
            row.put("companyprofile", email);
            data.add(row);

            // Rows are added as plan, status, email and action, so the action row sits at index 3
            // when it exists, and the click listener depends on that.
            if(companyProfile.equals("NOTOKEN")) {
                String resource;
                String description ="";
                if (email.equals("-")) {
                    resource = getString(R.string.go_premium);
                } else {
                    resource = getString(R.string.manage_subscriptions);
                }
                row = new JSONObject();
                row.put("email",resource);
                row.put("companyprofile",description);
                data.add(row);
            }

            AccountListAdapter adapter = new AccountListAdapter(this, data);

            listView.setAdapter(adapter);
        }catch(Exception e){
            e.printStackTrace();
        }

        TheftSensorMonitor.initialize(this);

        // State 100 opens login; other states are ignored.
        TheftSensorMonitor.getInstance().listener = state -> {
            if (state == 100) {
                Intent intent = new Intent(premium_account.this, login.class);
                startActivity(intent);
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try{
                    SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
                    // The business flag is read again at click time, so pos 3 acts only while no
                    // business value is stored. A free user gets the cloud screen and a premium
                    // user gets the Play subscriptions page.
                    String plan = pref.getString("business","NOTOKEN");
                    if(pos == 3 && plan.equals("NOTOKEN")) {
                        Intent intent;
                        if(email.equals("-")){
                            intent = new Intent(premium_account.this, cloud.class);
                        }else{
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                        }
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public final void onBackPressed() {
        // After the parent call finishes this screen, users without a stored premium email go to
        // settings and the others go to premium_settings.
        super.onBackPressed();
        Intent intent;
        SharedPreferences settings = getSharedPreferences("User",Context.MODE_PRIVATE);
        if(settings.getString("premiumEmail","NOTOKEN").equals("NOTOKEN")) {
            intent = new Intent(this, settings.class);
        }else{
            intent = new Intent(this, premium_settings.class);
        }
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stopping the monitor here and restarting it in onResume keeps the sensor active only
        // while this screen is in front.
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        TheftSensorMonitor.getInstance().startMonitoring();
        // returning after a pause asks for login again
        if(paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }
}
