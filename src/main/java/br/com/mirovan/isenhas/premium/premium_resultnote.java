package br.com.mirovan.isenhas.premium;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.business.share_list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.premium.callbacks.NoteDeleteResponseHandler;
import app.premium.callbacks.NoteEditResponseHandler;
import app.premium.callbacks.ResultNoteAuthListener;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Shows one note, read from app.config under "password". A note with a "sharedDesc" value is
 * shared from another user's list: it gets no options menu, its edit and share controls are
 * hidden, and delete only removes it for this user.
 */
public class premium_resultnote extends AppCompatActivity {

    public TextView nameView, passwordView, spinnerLabel, titleDescView, titleShareView;
    public ProgressBar spinner;
    public LinearLayout contentLayout;
    public Button editButton, shareButton;
    public application app;
    public Menu optionsMenu;
    public boolean favorite = false, isPaused = false;
    public int authRetries = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_resultnote);

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        // FLAG_SECURE blocks screenshots and hides the window in recents, because the note body is
        // shown as plain text.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        app = (application) getApplication();

        //Setup all the view items
        nameView = (TextView) findViewById(R.id.name);
        passwordView = (TextView) findViewById(R.id.password);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinnerLabel = (TextView) findViewById(R.id.spinnerLabel);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        editButton = (Button) findViewById(R.id.edit);
        titleDescView = (TextView) findViewById(R.id.titledesc);
        shareButton = (Button) findViewById(R.id.share);
        titleShareView = (TextView) findViewById(R.id.titleshare);
        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        //Send the user back to login when the session ends
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 100 is handled here; every other state is ignored.
                if (state == 100) {
                    Intent intent = new Intent(premium_resultnote.this, login.class);
                    startActivity(intent);
                }
            }
        };

    }

    @Override
    public final void onPause() {
        super.onPause();
        //Stop monitoring the session while paused
        TheftSensorMonitor.getInstance().stopMonitoring();
        // Nothing in this class sets this back to false, so after any pause the next onResume
        // opens login instead of showing the note again.
        isPaused = true;
    }

    // Options menu
    //-----------------------------------------------
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            JSONObject note = app.config.getJSONObject("password");
            // The menu is only inflated for the user's own notes. For shared notes optionsMenu
            // stays null, so the favorite item can never be selected.
            if (note.isNull("sharedDesc")) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.result_menu, menu);
                optionsMenu = menu;

                // Any non-null "favorite" value counts as favorite; updateNote writes "ok".
                if (!note.isNull("favorite")) {
                    favorite = true;
                    // Index 0 must be the favorite item in result_menu; the toggle below relies on
                    // the same index.
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_fill));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    // Menu actions
    //-----------------------------------------------
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

// Check which option was selected
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.favorite) {
            //Toggle the options
            if (favorite) {
                //Turn it off
                favorite = false;
                optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_open));
            } else {
                //Turn it on
                favorite = true;
                optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_fill));
            }

            //Need to update the favorite
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            spinnerLabel.setText(getString(R.string.checking_security));

            //Let's check if we have a passphrase, no need to do this again and again
            if (app.secret.length() == 0) {
                // Reset on every tap so each toggle gets the full retry budget.
                authRetries = 0;
                KeyFetcher.fetch("auth").addOnCompleteListener(new ResultNoteAuthListener(this));
            } else {
                if (app.passphrase.length() == 0) {
                    authRetries = 0;
                    fetchKey();
                } else {
                    updateNote();
                }
            }
            return true;
        }

        // Returning false lets other handlers process items this method does not own.
        return false;
    }

    // Make sure we keep track of session pause and resume
    //-----------------------------------------------
    @Override
    public final void onResume() {
        super.onResume();
        //Make sure we start our monitoring process
        TheftSensorMonitor.getInstance().startMonitoring();
        // Coming back from a pause always forces a new login rather than showing the decrypted
        // note again.
        if (isPaused) {
            Intent intent = new Intent(premium_resultnote.this, login.class);
            startActivity(intent);
        } else {
            //Get the name and password
            try {
                JSONObject note = app.config.getJSONObject("password");
                nameView.setText(note.getString("name"));
                // getString throws if "name" or "password" is missing. The catch below then leaves
                // the views as they are, including the buttons of a shared note.
                passwordView.setText(note.getString("password"));

                // Shared notes are read-only here: no edit and no re-sharing.
                if (!note.isNull("sharedDesc")) {
                    editButton.setVisibility(View.INVISIBLE);
                    titleDescView.setText(getString(R.string.result_sharedesc));
                    shareButton.setVisibility(View.INVISIBLE);
                    titleShareView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Fetch the keys again, giving up after a few attempts
    //-----------------------------------------------
    public final void fetchKey() {
        // Recursive retry. authRetries goes 0..5 and the error shows when the sixth call fails (5
        // > 4). A success at any point continues to updateNote.
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (!task.isSuccessful()) {
                    // Something went wrong auth'ing or creating keys
                    if (authRetries > 4) {
                        application.showError(premium_resultnote.this, getString(R.string.error_auth));
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        authRetries++;
                        fetchKey();
                    }
                } else {
                    //Throw the results into our application scope
                    KeyFetcher.unlock(task.getResult(), app);
                    updateNote();
                }
            }
        });
    }

    // Edit the item
    //-----------------------------------------------
    public final void updateNote() {
        try {
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            spinnerLabel.setText(getString(R.string.updating_item));

            // A fresh object is built instead of sending the stored entry. Only id, encryptWithPassphrase'd name
            // and password, type, favorite and shared reach the server.
            JSONObject entry = app.config.getJSONObject("password");
            JSONObject newEntry = new JSONObject();
            //Encode Name and password so the server doesn't know
            newEntry.put("id", entry.getString("id"));
            newEntry.put("name", app.encryptWithPassphrase(entry.getString("name")));
            newEntry.put("password", app.encryptWithPassphrase(entry.getString("password")));
            newEntry.put("type", "note");
            // Leaving "favorite" out entirely is how an unfavorite is sent.
            if (favorite) {
                //Add the favorite
                newEntry.put("favorite", "ok");
            }
            // The shared list is sent as stored, not passed through app.encrypt.
            if (!entry.isNull("shared")) {
                //We need to add the shared list to the database as well to keep in sync
                newEntry.put("shared", entry.getJSONArray("shared"));
            }
            //Send the API Request
            ApiClient.getInstance().updateItem(newEntry, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try {
                        // A response without "statusCode" throws. The catch below then only
                        // restores the view.
                        int statusCode = response.getInt("statusCode");
                        if (statusCode == 200) {
                            //We edited this item, so we need to ensure everything is up to date.
                            try {
                                app.putString("getpasswords", "ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AlertDialog.Builder alert = new AlertDialog.Builder(premium_resultnote.this);
                            alert.setTitle(getString(R.string.success));
                            alert.setMessage(getString(R.string.success_edit_note));
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //Continue
                                    //Head back to the list.
                                    Intent intent = new Intent(premium_resultnote.this, premium_list.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            alert.create().show();
                        } else if (statusCode == 408 || statusCode == 401) {
                            //408 timeout, so let's kick the user out so they can get it all fixed again
                            Intent intent = new Intent(premium_resultnote.this, login.class);
                            startActivity(intent);
                        } else {
                            application.showError(premium_resultnote.this, getString(R.string.error_edit_note));
                        }
                        // The view is restored for every status, after the dialog or login intent
                        // has already been started.
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            spinner.setVisibility(View.INVISIBLE);
            spinnerLabel.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    // Delete item
    //-----------------------------------------------
    public void remove(View view) {
        try {
            AlertDialog.Builder alert;
            JSONObject note = app.config.getJSONObject("password");
            // The two branches differ only in the server call and the response handler.
            // removeSharedItem detaches the note from this user; removeItem deletes the note
            // itself.
            if (!note.isNull("sharedDesc")) {
                //This is a shared item, so just remove it for this user
                alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.delete));
                alert.setMessage(getString(R.string.deletedescshare_note));
                alert.setPositiveButton(getString(R.string.yes),
                        (dialog, id) -> {
                            //Continue
                            try {
                                spinner.setVisibility(View.VISIBLE);
                                spinnerLabel.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.INVISIBLE);
                                spinnerLabel.setText(getString(R.string.deleting));
                                JSONObject json = app.config.getJSONObject("password");
                                //Send the API Request
                                ApiClient.getInstance().removeSharedItem(json.getString("id"), new NoteEditResponseHandler(premium_resultnote.this));
                            } catch (Exception e) {
                                spinner.setVisibility(View.INVISIBLE);
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        });
                alert.setNegativeButton(getString(R.string.cancel), new SharedDeleteCancelListener());
            } else {
                //Seems good, lets just do a simple remove from the database, since this was an item created by the user
                alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.delete));
                alert.setMessage(getString(R.string.deletedescnote));
                alert.setPositiveButton(getString(R.string.delete),
                        (dialog, id) -> {
                            //Continue
                            spinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.deleting));
                            try {
                                JSONObject json = app.config.getJSONObject("password");
                                //Send the API Request
                                ApiClient.getInstance().removeItem(json.getString("id"), new NoteDeleteResponseHandler(premium_resultnote.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        });
                alert.setNegativeButton(getString(R.string.cancel), new NoteDeleteCancelListener());
            }
            alert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Share the Item
    //-----------------------------------------------
    public void shareuser(View v) {
        try {
            JSONObject entry = app.config.getJSONObject("password");
            // share_list reads the recipients from the app-level "shared" array. When the note has
            // no "shared" list, one left from another item is removed.
            if (!entry.isNull("shared")) {
                //This item is shared with users
                JSONArray shared = new JSONArray();
                JSONArray current = entry.getJSONArray("shared");
                for (int i = 0; i < current.length(); i++) {
                    //Copy each user into the new array
                    shared.put(current.getString(i));
                }
                app.putArray("shared", shared);
            }
            else app.removeEntry("shared");
            Intent intent = new Intent(this, share_list.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Copy the note to Clipboard
    //-----------------------------------------------
    public void copy(View v) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // passwordView holds the note body, taken from the "password" key.
        ClipData clip = ClipData.newPlainText(getString(R.string.note), passwordView.getText().toString());
        clipboard.setPrimaryClip(clip);
        //Show the toast
        Toast.makeText(this, getString(R.string.note_copied), Toast.LENGTH_SHORT).show();
    }

    // Actually edit the item
    //-----------------------------------------------
    public void edit(View v) {
        Intent intent = new Intent(this, premium_editnote.class);
        startActivity(intent);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard without any extra hide conditions.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Override the back button to head back to the list
    //-----------------------------------------------
    @Override
    public final void onBackPressed() {
        // The parent handler runs first, then a list screen is started explicitly.
        super.onBackPressed();
        SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
        //Check if we have a path or not
        Intent intent;
        // A missing "paths" preference defaults to "NOTOKEN", which leads to premium_list.
        // premium_passwords is used only when paths is "yes" and no search is active.
        if (pref.getString("paths", "NOTOKEN").equals("yes") && app.config.isNull("searching")) {
            //Build our paths
            intent = new Intent(this, premium_passwords.class);
        } else {
            intent = new Intent(this, premium_list.class);
        }
        //Head back to the list.
        startActivity(intent);
    }
}
