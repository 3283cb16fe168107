/*
 * Activity for the autofill flow that keeps the saved password list hidden until the user unlocks
 * it, either through a biometric or device-credential prompt or by typing the master key, and then
 * fills a login form with a chosen entry. Each onResume starts LoadPasswordsTask, which reads the
 * Passwords table, decrypts names and observations into entries and filteredEntries, and posts the
 * list adapter. The search listener rebuilds filteredEntries from entries. A tapped row is looked
 * up in filteredEntries by position, its password is decrypted, and a FillResponse for the first
 * user-name and password fields of the requesting screen is returned as the result. showSpinner
 * links the loader to both unlock paths.
 */
package br.com.mirovan.isenhas.autofill;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;

import app.callbacks.ItemAdapter;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;

import com.google.firebase.FirebaseApp;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class autofill_login extends AppCompatActivity {

    /**
     * Built once in onCreate and reused by every onResume to show the prompt again.
     */
    public BiometricPrompt biometricPrompt;
    public application app;
    public ListView listView;
    /**
     * Full decrypted list from the last load; search always filters against this, never against
     * the current filter.
     */
    public JSONArray entries = new JSONArray();
    /**
     * Rows shown by the current adapter, in the same order; onItemClick indexes this by list
     * position, so it must be rebuilt together with the adapter.
     */
    public JSONArray filteredEntries = new JSONArray();
    /**
     * Stays true until LoadPasswordsTask.onPostExecute runs; the unlock paths show the spinner
     * only while it is true, so a load that finishes before unlock never leaves a spinner visible.
     */
    public boolean showSpinner = true;

    /**
     * The type is compared exactly with plain TYPE_CLASS_TEXT, so any other input type counts as
     * masked and becomes plain text on the next tap, with the icon changed to match.
     */
    public void eye (View view) {
        if(uniqueField.getInputType() == InputType.TYPE_CLASS_TEXT) {
            uniqueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invisible));
        } else {
            uniqueField.setInputType(InputType.TYPE_CLASS_TEXT);
            eyeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.visible));
        }
    }

    public TextView alertView;
    public TextView uniqueLabel;
    public Button eyeButton;
    public Button nextButton;
    public TextView titleView;
    public TextView titleDescView;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public EditText uniqueField;
    public SearchView searchView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets up views and services, keeps everything behind the lock hidden, then builds the
        // biometric prompt and the search and item-click listeners that onResume and the user rely
        // on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autofill_login);
        uniqueLabel = findViewById(R.id.uniqueLabel);
        uniqueField = findViewById(R.id.unique);
        nextButton = findViewById(R.id.next);
        eyeButton = findViewById(R.id.eye);
        titleDescView = findViewById(R.id.titledesc);
        titleView = findViewById(R.id.title);
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#ffffff  face=\"Times New Roman\">iSenhas</font>"));

        app = ((application) getApplication());

        FirebaseApp.initializeApp(this);

        ApiClient.initialize(this);
        alertView = findViewById(R.id.alert);
        listView = findViewById(R.id.list);
        searchView = findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.list_find));
        searchView.setIconifiedByDefault(false);

        // List, search, alert and spinner stay hidden until biometric success or next() shows
        // them.
        alertView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        searchView.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);

        Executor executor;
        // Both branches give an executor that runs on the main looper, so the prompt callbacks can
        // touch views directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            executor = ContextCompat.getMainExecutor(this);
        } else {
            executor = ExecutorCompat.create(new Handler(getMainLooper()));
        }

        biometricPrompt = new BiometricPrompt(
                this,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // After a biometric error the master key field gets focus, so the user can
                        // fall back to typing.
                        uniqueField.requestFocus();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A failed attempt also moves focus to the master key field.
                        uniqueField.requestFocus();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        // Same view swap as a correct master key in next(); the two blocks must be
                        // kept in step.
                        alertView.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.VISIBLE);
                        uniqueLabel.setVisibility(View.INVISIBLE);
                        uniqueField.setVisibility(View.INVISIBLE);
                        eyeButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.INVISIBLE);
                        titleDescView.setVisibility(View.INVISIBLE);
                        titleView.setVisibility(View.INVISIBLE);
                        if (showSpinner) {
                            spinnerLabel.setVisibility(View.VISIBLE);
                            spinner.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Restyles the SearchView's inner text and its search and close icons for the dark bar.
        SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(Color.parseColor("#A4A4A4"));
        searchText.setTextColor(Color.WHITE);

        ImageView imageViewMagnifier = searchView.findViewById(R.id.search_mag_icon);
        imageViewMagnifier.setImageResource(R.drawable.search_white);

        ImageView imageViewClose = searchView.findViewById(R.id.search_close_btn);
        imageViewClose.setImageResource(R.drawable.close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            final autofill_login activity = autofill_login.this;

            @Override
            public final boolean onQueryTextChange(String query) {
                try {
                    // A new array is assigned rather than the old one cleared, because after a
                    // load filteredEntries and entries are the same object and clearing it would
                    // also empty the source list.
                    activity.filteredEntries = new JSONArray();
                    ArrayList items = new ArrayList();

                    for (int i = 0; i < activity.entries.length(); ++i) {
                        JSONObject item = activity.entries.getJSONObject(i);
                        if (item.getString("name").toLowerCase().contains(query.toLowerCase())) {
                            items.add(item);
                            activity.filteredEntries.put(item);
                        }
                    }

                    // The adapter is built from the same loop as filteredEntries, so row positions
                    // match the indexes used by onItemClick.
                    ItemAdapter adapter = new ItemAdapter(activity, items, 1);
                    activity.listView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            final autofill_login activity = autofill_login.this;

            @Override
            public final void onItemClick(AdapterView parent, View view, int position, long id) {

                try {

                    // position refers to the filtered list currently shown, not to entries.
                    JSONObject entry = activity.filteredEntries.getJSONObject(position);

                    Intent intent = activity.getIntent();

                    // The observation field serves as the user name; when it is null or empty an
                    // empty string is filled in.
                    String username = "";

                    String name = entry.getString("name");

                    if (!entry.isNull("observation") && entry.getString("observation").length() != 0)
                        username = entry.getString("observation");

                    // The password is kept encrypted in the entry and decrypted only at fill time.
                    String password = activity.app.decrypt(entry.getString("password"));

                    // The assist structure comes from the intent that launched this activity, and
                    // only the first window's view tree is searched.
                    AssistStructure structure = intent.getParcelableExtra(android.view.autofill.AutofillManager.EXTRA_ASSIST_STRUCTURE);

                    ArrayList<AssistStructure.ViewNode> usernameNodes = new ArrayList<>();

                    ArrayList<AssistStructure.ViewNode> passwordNodes = new ArrayList<>();

                    collectUsernameNodes(structure.getWindowNodeAt(0).getRootViewNode(), usernameNodes);

                    collectPasswordNodes(structure.getWindowNodeAt(0).getRootViewNode(), passwordNodes);

                    // Both suggestion rows use the same layout and icon, taken as the "image"
                    // resource of the entry's service info, and differ only in their label text.
                    RemoteViews usernamePresentation = new RemoteViews(activity.getPackageName(), R.layout.autofillrow);
                    usernamePresentation.setTextViewText(R.id.text, activity.getString(R.string.userfrom) + " " + name);
                    usernamePresentation.setImageViewResource(R.id.icon, application.getServiceInfo(entry.getString("name")).getInt("image"));

                    RemoteViews passwordPresentation = new RemoteViews(activity.getPackageName(), R.layout.autofillrow);
                    passwordPresentation.setTextViewText(R.id.text, activity.getString(R.string.passwordfrom) + " " + name);
                    passwordPresentation.setImageViewResource(R.id.icon, application.getServiceInfo(entry.getString("name")).getInt("image"));

                    FillResponse fillResponse = null;

                    Dataset usernameDataset = null;

                    Dataset passwordDataset = null;

                    // Only the first matching node of each kind is filled, even when the search
                    // found several.
                    if (usernameNodes.size() > 0) {
                        AssistStructure.ViewNode usernameNode = usernameNodes.get(0);
                        usernameDataset = new Dataset.Builder()
                                .setValue(usernameNode.getAutofillId(), AutofillValue.forText(username), usernamePresentation)
                                .build();
                    }

                    if (passwordNodes.size() > 0) {
                        AssistStructure.ViewNode passwordNode = passwordNodes.get(0);
                        passwordDataset = new Dataset.Builder()
                                .setValue(passwordNode.getAutofillId(), AutofillValue.forText(password), passwordPresentation)
                                .build();
                    }

                    // Each dataset fills a single field, so user name and password become separate
                    // suggestions; when neither field was found fillResponse stays null and is
                    // still put in the result.
                    if (usernameDataset != null && passwordDataset != null) {
                        fillResponse = new FillResponse.Builder()
                                .addDataset(usernameDataset)
                                .addDataset(passwordDataset)
                                .build();
                    } else if (usernameDataset != null) {
                        fillResponse = new FillResponse.Builder()
                                .addDataset(usernameDataset)
                                .build();
                    } else if (passwordDataset != null) {
                        fillResponse = new FillResponse.Builder()
                                .addDataset(passwordDataset)
                                .build();
                    }

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MY_EXTRA_DATASET_NAME", "my_dataset");
                    // Returning RESULT_OK with the response under EXTRA_AUTHENTICATION_RESULT
                    // hands it to the autofill framework, and finish closes this screen so it can
                    // be applied.
                    resultIntent.putExtra(android.view.autofill.AutofillManager.EXTRA_AUTHENTICATION_RESULT, fillResponse);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public final void onResume() {
        // Each resume reloads the list and asks for unlock again.
        super.onResume();

        // The load starts before authentication so the list can be ready by the time the user
        // unlocks.
        new LoadPasswordsTask().execute();

        SharedPreferences sharedPref = getSharedPreferences("User", Activity.MODE_PRIVATE);
        String masterKey = sharedPref.getString("masterKey", "NOTOKEN");
        String biometry = sharedPref.getString("biometry", "NOTOKEN");

        // The prompt needs a saved master key and a biometry setting other than "no"; an unset
        // setting reads "NOTOKEN" and so counts as enabled.
        if (!masterKey.equals("NOTOKEN") && !biometry.equals("no")) {

            BiometricManager biometricManager = BiometricManager.from(this);
            // Weak biometrics or the device credential are accepted; any result other than
            // BIOMETRIC_SUCCESS leaves the switch with no prompt and without focusing the field.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {

                case BiometricManager.BIOMETRIC_SUCCESS:

                    BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getString(R.string.biometric_title))
                            .setDescription(getString(R.string.login_biometric))
                            .setNegativeButtonText(getString(R.string.use_password));

                    BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();

                    biometricPrompt.authenticate(promptInfo);
                    break;

        }

        } else {
            uniqueField.requestFocus();
        }

    }

    // Finds the first EditText that looks like a user name or e-mail field
    public static void collectUsernameNodes(AssistStructure.ViewNode rootNode, ArrayList<AssistStructure.ViewNode> usernameViews) {
        // Walks the tree depth first; a match stops the walk below that node but its siblings are
        // still visited, so several nodes can be added in tree order. An exception is caught in
        // the call where it happens, so the parent's loop carries on with the next child.
        try {

            // Only nodes whose class name contains "EditText" are tested; other nodes, and edit
            // texts that don't match, are searched through their children.
            if (rootNode.getClassName().contains("EditText")) {

                int inputType = 0;

                String id = rootNode.getIdEntry();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    inputType = rootNode.getInputType();

                // Matches an id entry containing "email" or "user" in any case, e.g.
                // "login_Username", or an input type exactly equal to text plus email address.
                // Before Android O inputType stays 0, so only the id rule can match.
                if (id != null && (id.toLowerCase(Locale.ROOT).contains("email") || id.toLowerCase(Locale.ROOT).contains("user"))) {
                    usernameViews.add(rootNode);
                    return;
                } else if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                    usernameViews.add(rootNode);
                    return;
                }
            }

            for (int i = 0; i < rootNode.getChildCount(); i++) {
                collectUsernameNodes(rootNode.getChildAt(i), usernameViews);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Finds the first EditText that looks like a password field
    public static void collectPasswordNodes(AssistStructure.ViewNode rootNode, ArrayList<AssistStructure.ViewNode> passwordViews) {
        // Same depth-first walk as collectUsernameNodes, with the password rules below; a node
        // with an id such as "user_password" matches both rules and ends up in both lists.
        try {

            if (rootNode.getClassName().contains("EditText")) {

                int inputType = 0;

                String id = rootNode.getIdEntry();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    inputType = rootNode.getInputType();

                // Matches an id containing "password" in any case, or an input type exactly equal
                // to text plus visible password or text plus password; number-class password types
                // don't match.
                if ((id != null && (id.toLowerCase(Locale.ROOT).contains("password"))) ||
                        inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ||
                        inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordViews.add(rootNode);
                    return;
                }
            }

            for (int i = 0; i < rootNode.getChildCount(); i++) {
                collectPasswordNodes(rootNode.getChildAt(i), passwordViews);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * AsyncTask that loads and decrypts all saved entries off the main thread, then clears the
     * spinner state on the main thread.
     */
    public final class LoadPasswordsTask extends AsyncTask<Void, Void, Void> {
        final autofill_login autofillLogin = autofill_login.this;

        public LoadPasswordsTask() {
        }

        @Override
        public final Void doInBackground(Void... params) {
            try {
                // The application's config is reset to an empty object before every load.
                autofillLogin.app.config = new JSONObject();
                Context context = autofillLogin.getBaseContext();
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // The whole table is read with no selection or ordering, so rows appear in the
                // order the database returns them.
                String[] columns = {"id", "name", "password", "observation", "old", "type", "aes", "description"};
                SQLiteDatabase db = databaseHelper.getReadableDatabase();
                Cursor cursor = db.query("Passwords", columns, null, null, null, null, null, null);
                if (cursor != null) {
                    // The cursor is moved to its first row before being turned into JSON; the
                    // database is closed only after that conversion has read it.
                    cursor.moveToFirst();
                }
                autofillLogin.filteredEntries = application.cursorToJson(cursor);
                db.close();
                // Both fields now refer to one array, so the in-place decryption below updates
                // entries and filteredEntries together.
                autofillLogin.entries = autofillLogin.filteredEntries;
                ArrayList items = new ArrayList();

                for (int i = 0; i < autofillLogin.filteredEntries.length(); ++i) {
                    JSONObject item = autofillLogin.filteredEntries.getJSONObject(i);
                    // Names are always decrypted in place; an observation is decrypted only when
                    // "aes" is not null, so an older row with a null "aes" and observation "bob"
                    // keeps "bob" as is.
                    item.put("name", autofillLogin.app.decrypt(item.getString("name")));
                    if (!item.isNull("observation")) {
                        boolean oldEntry = item.isNull("aes");
                        String observation;
                        if (oldEntry) {
                            observation = item.getString("observation");
                        } else {
                            observation = autofillLogin.app.decrypt(item.getString("observation"));
                        }

                        item.put("observation", observation);
                    }

                    items.add(item);
                }

                // The adapter is set through runOnUiThread because this method runs off the main
                // thread.
                autofillLogin.runOnUiThread(new AdapterUpdateTask(this, items));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            try {
                // With a "packagename" extra, the matching service name goes into the search text,
                // and the search listener then narrows the list to it; a missing name gives "",
                // which keeps every entry.
                String packageName = autofillLogin.getIntent().getStringExtra("packagename");
                if (packageName != null) {
                    String name = application.getServiceInfo(packageName).optString("name");
                    SearchView.SearchAutoComplete autoComplete = autofillLogin.searchView.findViewById(R.id.search_src_text);
                    autoComplete.setText(name);
                }

                // Clearing the flag stops later unlocks from showing the spinner, and hides it if
                // an unlock already did.
                autofillLogin.showSpinner = false;
                autofillLogin.spinnerLabel.setVisibility(View.INVISIBLE);
                autofillLogin.spinner.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard of the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void next(View view) {
        // Decrypts the stored master key and compares it exactly with the typed text; on a match
        // the list is shown the same way as after biometric success, and any exception is only
        // printed.
        try {
            SharedPreferences sharedPref = getSharedPreferences("User", Activity.MODE_PRIVATE);
            String masterKey = sharedPref.getString("masterKey", "NOTOKEN");
            if (app.decrypt(masterKey).equals(uniqueField.getText().toString())) {
                uniqueLabel.setTextColor(Color.WHITE);
                // The typed key is cleared from the field once it has been accepted.
                uniqueField.setText("");

                alertView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                uniqueLabel.setVisibility(View.INVISIBLE);
                uniqueField.setVisibility(View.INVISIBLE);
                eyeButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                titleDescView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);

                if(showSpinner) {
                    spinnerLabel.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.VISIBLE);
                }

            } else {
                // A wrong key turns the label red and shows the login error, leaving the field as
                // typed.
                uniqueLabel.setTextColor(Color.rgb(234, 27, 74));
                application.showError(this, getString(R.string.login_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
