/*
 * Keeps one entry's share list in step with the server. onCreate loads config "shared" into the
 * shared field, shows it, and saves at once when it no longer matches the entry's own "shared"
 * array. A save shows the spinner, runs only the steps of authenticate → fetchKey → updateShared
 * that the session still lacks, and ends with the list written into the entry. Tapping a row
 * removes that address and saves again. Any pause makes the next resume open login.
 */
package br.com.mirovan.isenhas.premium.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.CancelListener;
import br.com.mirovan.isenhas.premium.premium_result;
import br.com.mirovan.isenhas.premium.premium_resultnote;
import br.com.mirovan.isenhas.premium.premium_resultpix;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The e-mails the open item (config "password") is shared with. The list is config "shared": the
 * item's own "shared" array, copied by premium_result/resultnote/resultpix, plus the addresses
 * that share_add / share_add_premium appended. When it differs from the item's array, the item is
 * saved with it through updateItem and each new address is notified; a tapped address is taken
 * out the same way. Business users pick from the company's users (config "allUsers").
 */
public class share_list extends AppCompatActivity {

    /**
     * Holds config, where "password" is the open entry and "shared" the working list.
     */
    public application app;
    public ListView listView;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public LinearLayout contentLayout;
    /**
     * Stays empty when config has no "shared"; remove and updateShared both work on this array.
     */
    public JSONArray shared = new JSONArray();
    /**
     * Failed key fetches since the last reset. Failures with counts 0 to 4 retry, so a step gets
     * six attempts before the error shows. authenticate sets it to 0 on success, which gives
     * fetchKey its own six.
     */
    public int authRetries = 0;
    /**
     * Set by onPause and never cleared.
     */
    public boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_list);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + getString(R.string.share_users) + "</font>"));

        listView = (ListView) findViewById(R.id.list);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinnerLabel = (TextView) findViewById(R.id.spinnerLabel);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        // Hidden until save shows it for a request.
        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        app = (application) getApplication();

        TheftSensorMonitor.initialize(this);
        // Return to the login screen when the session signals event 100
        TheftSensorMonitor.getInstance().listener = state -> {
            if (state == 100) {
                startActivity(new Intent(share_list.this, login.class));
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                remove(pos);
            }
        });

        try {
            // A missing or JSON-null "shared" keeps the empty array, so the list shows no rows.
            if (!app.config.isNull("shared")) {
                shared = app.config.getJSONArray("shared");
            }
            showList();

            // share_add's picker offers the company's users
            if (!getSharedPreferences("User", MODE_PRIVATE).getString("business", "NOTOKEN").equals("NOTOKEN")) {
                // Any stored business value other than "NOTOKEN" starts the fetch. Only a 200
                // answer writes allUsers; other answers leave it as it was.
                ApiClient.getInstance().getCompanyUsers(new ApiClient.ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject response) {
                        try {
                            if (response.getInt("statusCode") == 200) {
                                app.putArray("allUsers", response.getJSONObject("data").getJSONArray("users"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Addresses appended by share_add are saved to the item on the way back here.
            JSONObject json = app.config.getJSONObject("password");
            // An entry without "shared" counts as "[]", so an empty list against a missing key
            // does not save.
            JSONArray saved = json.isNull("shared") ? new JSONArray() : json.getJSONArray("shared");
            // The two arrays are compared as JSON text, so the same addresses in another order
            // also count as a change and save.
            if (!shared.toString().equals(saved.toString())) {
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showList() throws Exception {
        ArrayList<String> emails = new ArrayList<>();
        for (int i = 0; i < shared.length(); i++) {
            emails.add(shared.getString(i));
        }
        // The adapter is rebuilt from shared on each call, so row positions always match array
        // indices.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, emails));
    }

    /**
     * Asks before taking the address at pos out of the list, then saves the item.
     */
    public final void remove(final int pos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            // pos is a row position, and rows follow the order of shared, so it names the address
            // the dialog asks about.
            builder.setMessage(getString(R.string.deletedescuser, shared.getString(pos)));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Later addresses move down one index; showList below rebuilds the rows so
                    // taps match again.
                    shared.remove(pos);
                    try {
                        app.putArray("shared", shared);
                        showList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even if putArray or showList threw, so the removal still reaches the
                    // server.
                    save();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new CancelListener());
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Business users add from the company's users in share_add; others type an address in
     * share_add_premium.
     */
    public void add(View view) {
        SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
        if (pref.getString("business", "NOTOKEN").equals("NOTOKEN")) {
            startActivity(new Intent(this, share_add_premium.class));
        } else {
            startActivity(new Intent(this, share_add.class));
        }
    }

    /**
     * The item's values go through encryptWithPassphrase, so the key chain runs first when the session has no
     * secret or passphrase yet.
     */
    public final void save() {
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        spinnerLabel.setText(getString(R.string.updating_item));
        // Each save starts with a fresh retry count, whichever step it begins at.
        authRetries = 0;
        // No secret needs the whole chain; a secret without a passphrase needs only the key; with
        // both, the request goes out at once.
        if (app.secret.length() == 0) {
            authenticate();
        } else if (app.passphrase.length() == 0) {
            fetchKey();
        } else {
            updateShared();
        }
    }

    // Retries up to five times before reporting an authentication error
    public final void authenticate() {
        KeyFetcher.fetch("auth").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (task.isSuccessful()) {
                    // The secret is built from the "auth" result before the key step, which runs
                    // after it.
                    app.secret = KeyFetcher.secret(task.getResult(), app);
                    authRetries = 0;
                    fetchKey();
                } else if (authRetries > 4) {
                    application.showError(share_list.this, getString(R.string.error_auth));
                    spinner.setVisibility(View.INVISIBLE);
                    spinnerLabel.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    authRetries++;
                    authenticate();
                }
            }
        });
    }

    public final void fetchKey() {
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (task.isSuccessful()) {
                    // unlock is handed the "k" result and app before updateShared encrypts with
                    // the passphrase.
                    KeyFetcher.unlock(task.getResult(), app);
                    updateShared();
                } else if (authRetries > 4) {
                    application.showError(share_list.this, getString(R.string.error_auth));
                    spinner.setVisibility(View.INVISIBLE);
                    spinnerLabel.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    authRetries++;
                    fetchKey();
                }
            }
        });
    }

    /**
     * Sends the whole entry back, as the edit screens do, with "shared" set to the list. On 200 the
     * addresses that are new to the item are notified.
     */
    public final void updateShared() {
        try {
            // Not a copy. The put into "shared" after a 200 changes the entry that config holds,
            // so a later onCreate compares against the saved list.
            final JSONObject json = app.config.getJSONObject("password");
            JSONObject params = new JSONObject();
            params.put("id", json.getString("id"));
            // getString throws when "id", "name" or "password" is missing. The catch at the end
            // then restores the content, and nothing is sent.
            params.put("name", app.encryptWithPassphrase(json.getString("name")));
            params.put("password", app.encryptWithPassphrase(json.getString("password")));
            // Each optional text field is encrypted only when present and not JSON null; missing
            // ones are left out of the request.
            for (String key : new String[] {"old", "observation", "description"}) {
                if (!json.isNull(key)) {
                    params.put(key, app.encryptWithPassphrase(json.getString(key)));
                }
            }
            if (!json.isNull("type")) {
                // type goes unencrypted, unlike the text fields.
                params.put("type", json.getString("type"));
            }
            if (!json.isNull("favorite")) {
                // A favorite flag that is present and not null is always sent as "ok", whatever
                // its stored value.
                params.put("favorite", "ok");
            }
            // The address list is sent as a plain JSON array, not encrypted.
            params.put("shared", shared);

            ApiClient.getInstance().updateItem(params, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try {
                        int statusCode = response.getInt("statusCode");
                        if (statusCode == 200) {
                            // Taken before the entry's "shared" is replaced further down. If it
                            // were read afterwards, no address would count as new and none would
                            // be notified.
                            String saved = json.isNull("shared") ? "[]" : json.getJSONArray("shared").toString();
                            for (int i = 0; i < shared.length(); i++) {
                                if (!saved.contains(JSONObject.quote(shared.getString(i)))) {
                                    ApiClient.getInstance().sendNotification(shared.getString(i), json.getString("name"), new ApiClient.ResultCallback<JSONObject>() {
                                        @Override
                                        public void onResult(JSONObject notified) {
                                            // The item is shared either way; an address with no account just gets no notice.
                                        }
                                    });
                                }
                            }
                            // The list is re-parsed from its text, so later removals from shared
                            // leave the entry's array unchanged until the next successful save.
                            json.put("shared", new JSONArray(shared.toString()));
                            // Set only after the server accepted the update.
                            app.putString("getpasswords", "ok");
                        } else if (statusCode == 408 || statusCode == 401) {
                            // A 408 or 401 opens login; the lines after this branch still hide the
                            // spinner.
                            startActivity(new Intent(share_list.this, login.class));
                        } else {
                            application.showError(share_list.this, getString(R.string.error_edit));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every response, including one whose handling threw inside the
                    // try.
                    spinner.setVisibility(View.INVISIBLE);
                    spinnerLabel.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // Reached when the request could not be built, so no callback will hide the spinner.
            spinner.setVisibility(View.INVISIBLE);
            spinnerLabel.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Finishes this screen and opens the item's result screen again. "shared" is dropped so that
     * the next item opened does not start from this list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removed before the result screen opens, as every back from this screen goes that way.
        app.removeEntry("shared");
        Intent intent = new Intent(this, premium_result.class);
        try {
            JSONObject json = app.config.getJSONObject("password");
            // No type opens premium_result; "pix" opens premium_resultpix; any other type opens
            // premium_resultnote.
            if (!json.isNull("type")) {
                intent = new Intent(this, json.getString("type").equals("pix") ? premium_resultpix.class : premium_resultnote.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped here and restarted in onResume, so no event 100 arrives while the screen is in
        // the background.
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // returning after a pause asks for login again
        if (paused) {
            startActivity(new Intent(this, login.class));
        }
    }
}
