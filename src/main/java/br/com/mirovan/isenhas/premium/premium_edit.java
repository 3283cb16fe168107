/*
 * Lets the user edit one stored password entry, read from the "password" object in app.config.
 * onResume fills the form and builds the folder list. next checks the name and password, may
 * record the chosen folder in customPaths.json, shows the spinner and picks a save route; some
 * routes fetch keys through KeyFetcher first. saveChanges then sends an encrypted update, and
 * handleUpdateResponse acts on the server's status, writes the local Passwords row on success and
 * restores the layout. The wasPaused flag and the theft monitor send the user to login after a
 * pause or on one sensor state.
 */
package br.com.mirovan.isenhas.premium;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.addcell;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.premium.callbacks.EditAuthListener;

import database.DatabaseHelper;

import strength.PasswordStrength;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

public class premium_edit extends AppCompatActivity {

	public EditText nameInput;
	public EditText passwordInput;
	public EditText noteInput;
	public application app;
	public EditText observationInput;
	public TextView nameLabel;
	public TextView passwordLabel;
	public TextView strengthLabel;
	public TextView passwordDesc;
	public TextView folderView;
	public TextView folderLabel;
	public ProgressBar spinner;
	public TextView spinnerLabel;
	public LinearLayout contentLayout;
	public ListView suggestionsList;

	/**
	 * Raw list with a header JSONObject at index 0, followed by one JSONObject per matching
	 * suggestion. It is rebuilt on every name edit, and the list's click handler reads it by
	 * position.
	 */
	public ArrayList suggestions;

	/**
	 * Filled by loadFolders; selectedFolder and originalFolder are indexes into this array.
	 */
	public JSONArray folders = new JSONArray();
	/**
	 * Changed by the folder picker; next compares it with originalFolder to tell whether the
	 * folder changed.
	 */
	public int selectedFolder = 0;
	/**
	 * Set in onResume to the index whose key matches the entry's category. If no key matches, it
	 * keeps its earlier value (0 on the first load).
	 */
	public int originalFolder = 0;
	/**
	 * Counts failed fetchKey attempts; next resets it to 0 before each key route.
	 */
	public int authRetries = 0;
	/**
	 * Set in onPause; while true, onResume opens login instead of refilling the form.
	 */
	public boolean wasPaused = false;


	/**
	 * Retries itself on failure. Starting from 0, each failure while the count is at most 4
	 * increments it and fetches again, so counts 0 through 5 give six attempts before the error is
	 * shown. On success the result goes to KeyFetcher.unlock with the application before
	 * saveChanges runs.
	 */
	public final void fetchKey() {
		KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {

			@Override
			final public void onComplete(Task<KeyResult> task) {

				if (!task.isSuccessful()) {
					if(authRetries > 4){
						application.showError(premium_edit.this, getString(R.string.error_auth));
						// next hid the form behind the spinner before this route began, so giving
						// up must restore it or the screen stays blank.
						spinner.setVisibility(View.INVISIBLE);
						spinnerLabel.setVisibility(View.INVISIBLE);
						contentLayout.setVisibility(View.VISIBLE);
					}else{
						authRetries++;
						fetchKey();
					}
				} else {
					KeyFetcher.unlock(task.getResult(), app);
					saveChanges();
				}
			}
		});

	}

	/**
	 * The spinner is hidden again only on an exception here. On the normal path
	 * handleUpdateResponse restores the layout after the server replies.
	 */
	public final void saveChanges() {
		try {
			spinner.setVisibility(View.VISIBLE);
			spinnerLabel.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);

			JSONObject data;
			// A missing "password" object throws here; the catch restores the layout and sends
			// nothing.
			data = app.config.getJSONObject("password");

			JSONObject word = new JSONObject();
			// The id is sent unencrypted, unlike the text fields.
			word.put("id", data.getString("id"));
			word.put("name", app.encryptWithPassphrase(nameInput.getText().toString()));
			word.put("password", app.encryptWithPassphrase(passwordInput.getText().toString()));

			// "old" carries the previous password. If the user changed it (stored "abc", typed
			// "abd"), the stored "abc" becomes old. If it is unchanged, an existing old value is
			// carried forward. Otherwise no old field is sent.
			if (!passwordInput.getText().toString().equals(data.getString("password")))
			{
				String oldPass = data.getString("password");
				word.put("old", app.encryptWithPassphrase(oldPass));
			}else if(!data.isNull("old")){
				String oldPass = data.getString("old");
				word.put("old", app.encryptWithPassphrase(oldPass));
			}
			// An empty observation or note is left out of the request.
			if(observationInput.getText().toString().length() != 0){
				word.put("observation", app.encryptWithPassphrase(observationInput.getText().toString()));
			}
			if(noteInput.getText().toString().length() != 0){
				word.put("description", app.encryptWithPassphrase(noteInput.getText().toString()));
			}

			// The shared list is copied as stored, without encryption.
			if(!data.isNull("shared")) {
				word.put("shared", data.getJSONArray("shared"));
			}
			// Any non-null favorite value is sent as the fixed marker "ok".
			if(!data.isNull("favorite")) {
				word.put("favorite", "ok");
			}

			// The call is asynchronous; the spinner stays up until handleUpdateResponse runs.
			ApiClient.getInstance().updateItem(word, new ApiClient.ResultCallback<JSONObject>() {
				@Override
				public void onResult(final JSONObject result) {
					// Código a ser executado quando o resultado estiver disponível
					handleUpdateResponse(result);
				}
			});


		} catch (Exception e) {

			spinner.setVisibility(View.INVISIBLE);
			spinnerLabel.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);

			e.printStackTrace();
		}
	}

	/**
	 * Branches on statusCode: 200 updates local state and shows success, 408 or 401 opens login,
	 * and anything else shows the edit error. All three branches then hide the spinner. A missing
	 * statusCode throws, and the catch restores the same layout.
	 */
	private void handleUpdateResponse(JSONObject response) {

		try {
			int status = response.getInt("statusCode");

			if (status == 200) {

				Context context = getBaseContext();
				DatabaseHelper dbHelper = new DatabaseHelper(context);

				JSONObject passData = app.config.getJSONObject("password");


				try {
					// This inner catch keeps a failure to set the flag from skipping the local
					// update below.
					app.putString("getpasswords", "ok");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferences.Editor editor = this.getSharedPreferences("User", Context.MODE_PRIVATE).edit();
				editor.putString("checkAlerts", "ok");
				editor.apply();

				// The local copy uses app.encrypt, while the request used app.encryptWithPassphrase.
				// Observation and description are written even when empty, unlike the request.
				String nameText = app.encrypt(nameInput.getText().toString());
				String passwordText = app.encrypt(passwordInput.getText().toString());
				String idText = app.config.getJSONObject("password").getString("id");
				String observationText = app.encrypt(observationInput.getText().toString());
				// Locally, old is always the password stored before this edit, whether or not it
				// changed. The request sent old only in the two cases chosen in saveChanges.
				String oldText = app.encrypt(passData.getString("password"));
				String descriptionText = app.encrypt(noteInput.getText().toString());

				String table = "Passwords";
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();

				values.put("name", nameText);
				values.put("password", passwordText);
				values.put("observation", observationText);
				values.put("old", oldText);
				// Every update clears type to null and sets aes to the literal "aes".
				values.put("type", (String) null);
				values.put("aes", "aes");
				values.put("description", descriptionText);

				// Only the row whose id matches is updated. If no row matches, nothing is written
				// and success is still shown.
				db.update(table, values, "id=?", new String[]{idText});
				db.close();

				AlertDialog.Builder builder = new AlertDialog.Builder(premium_edit.this);
				builder.setTitle(getString(R.string.success));
				builder.setMessage(getString(R.string.success_edit));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Ok moves on to premium_list instead of going back.
						Intent intent = new Intent(premium_edit.this, premium_list.class);
						startActivity(intent);
						dialog.dismiss();

					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();


			} else if (status == 408 || status == 401) {
				// The layout is still restored below before login appears.
				Intent intent = new Intent(premium_edit.this, login.class);
				startActivity(intent);
			} else {
				application.showError(premium_edit.this, getString(R.string.error_edit));
			}

			// Reached after each of the three status branches.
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

	/**
	 * Requires a non-empty name and then a non-empty password. The first one missing gets its
	 * label turned red and an error, and nothing else happens. Otherwise the method may save the
	 * folder choice, shows the spinner and starts one save route.
	 */
	public void next(View view) {

		if (nameInput.length() == 0) {
			nameLabel.setTextColor(Color.rgb(234, 27, 74));
			application.showError(premium_edit.this, getString(R.string.error_name));
		} else if (passwordInput.length() == 0) {
			passwordLabel.setTextColor(Color.rgb(234, 27, 74));
			application.showError(premium_edit.this, getString(R.string.error_password));
		} else {

			SharedPreferences preferences = this.getSharedPreferences("User", Context.MODE_PRIVATE);
			// Any value other than "yes", including the "NOTOKEN" default, turns the folder
			// feature off.
			String smartPaths = preferences.getString("paths", "NOTOKEN");

			// The folder is saved only when the feature is on and the picker has moved away from
			// the entry's original folder.
			if(smartPaths.equals("yes") && originalFolder != selectedFolder) {

				try {

					String folder = folders.getJSONObject(selectedFolder).getString("key");
					JSONObject paths = application.loadCustomPaths(this);
					if (paths == null) paths = new JSONObject();
					// Maps the typed name to the folder key and replaces any earlier mapping for
					// that name; for example, "Mail" with the picker on the travel entry stores
					// "Mail":"travel".
					paths.put(nameInput.getText().toString(), folder);
					try {
						String content = paths.toString();
						File file = new File(getFilesDir(), "customPaths.json");
						// Overwrites customPaths.json with the whole merged object. A write
						// failure is only logged and the save still goes ahead.
						BufferedWriter writer = new BufferedWriter(new FileWriter(file));
						writer.write(content);
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					// Also catches a failure in loadCustomPaths or a bad index into folders; the
					// save continues regardless.
					e.printStackTrace();
				}

			}

			// Shown before any route starts; each route's completion or failure path must hide it
			// again.
			spinner.setVisibility(View.VISIBLE);
			spinnerLabel.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);


			// There are three routes to saving: no secret (external listener), no passphrase
			// (fetchKey with a fresh retry count), or both present (save at once).
			if (app.secret.length() == 0) {
				// Resetting here gives every save attempt its own retry budget.
				authRetries = 0;
				KeyFetcher.fetch("auth").addOnCompleteListener(new EditAuthListener(this));
			} else if (app.passphrase.length() == 0) {
				authRetries = 0;
				fetchKey();
			} else {
				saveChanges();
			}
		}
	}


	/**
	 * super runs first. Then any generated password is dropped, and premium_result opens when
	 * config has no "passwords" entry, premium_alerts otherwise.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		try{
			// Without this, a later edit's onResume would put this stale generated value into its
			// password field.
			app.removeEntry("generated");
		}catch(Exception e){
			e.printStackTrace();
		}
		Intent intent;
		if(app.config.isNull("passwords")) {
			intent = new Intent(this, premium_result.class);
		}else{
			intent = new Intent(this, premium_alerts.class);
		}
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts as back; returning false leaves other items to the framework.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return false;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.premium_edit);

		//noinspection ConstantConditions
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));

		// The font element is empty, so the action bar title shows blank.
		String htmlString = "<font color=#595959  face=\"Times New Roman\"></font>";
		getSupportActionBar().setTitle(Html.fromHtml(htmlString));

		nameLabel = findViewById(R.id.nameLabel);

		// FLAG_SECURE blocks screenshots of the window and hides it in the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		nameInput = findViewById(R.id.name);
		passwordLabel = findViewById(R.id.passwordLabel);
		passwordInput = findViewById(R.id.password);
		observationInput = findViewById(R.id.observation);

		app = (application) getApplication();

		spinner = findViewById(R.id.spinner);
		noteInput = findViewById(R.id.note);

		suggestionsList = findViewById(R.id.suggestionsList);
		suggestionsList.setVisibility(View.GONE);

		spinnerLabel = findViewById(R.id.spinnerLabel);
		spinnerLabel.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.INVISIBLE);
		contentLayout = findViewById(R.id.linear);

		passwordDesc = findViewById(R.id.passwordDesc);
		passwordDesc.setVisibility(View.INVISIBLE);

		strengthLabel = findViewById(R.id.strengthLabel);
		strengthLabel.setVisibility(View.INVISIBLE);

		folderView = findViewById(R.id.folder);
		folderLabel = findViewById(R.id.folderLabel);

		SharedPreferences preferences = this.getSharedPreferences("User", Context.MODE_PRIVATE);
		String smartPaths = preferences.getString("paths", "NOTOKEN");

		// The folder row is visible only when the "paths" preference is exactly "yes".
		if(smartPaths.equals("yes")) {
			folderView.setVisibility(View.VISIBLE);
			folderLabel.setVisibility(View.VISIBLE);
		}else{
			folderView.setVisibility(View.GONE);
			folderLabel.setVisibility(View.GONE);
		}

		passwordInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

			}

			// Runs on every change, including the setText calls in onResume. Labels are compared
			// to the English strings "Weak", "Medium" and "Strong", and any other label is shown
			// as very strong.
			public void afterTextChanged(Editable editable) {
				strengthLabel.setVisibility(View.VISIBLE);
				String password = editable.toString();

				PasswordStrength strength = application.passwordStrength(password);
				if (strength.getLabel(premium_edit.this).equals("Weak")) {
					strengthLabel.setText(R.string.weak);
					strengthLabel.setTextColor(Color.parseColor("#E52449"));
				} else if (strength.getLabel(premium_edit.this).equals("Medium")) {
					strengthLabel.setText(R.string.reasonable);
					strengthLabel.setTextColor(Color.parseColor("#F5BB00"));
				} else if (strength.getLabel(premium_edit.this).equals("Strong")) {
					strengthLabel.setText(R.string.strong);
					strengthLabel.setTextColor(Color.parseColor("#29bf12"));
				} else {
					strengthLabel.setText(R.string.verystrong);
					strengthLabel.setTextColor(Color.parseColor("#29bf12"));
				}
			}
		});

		// The password hint shows only while the field has focus.
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					passwordDesc.setVisibility(View.INVISIBLE);
				} else {
					passwordDesc.setVisibility(View.VISIBLE);
				}
			}
		});

		nameInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

			}

			// Splits the resource string on commas, trimming spaces around them, and keeps each
			// entry whose lowercase form starts with the lowercase input; input "al" keeps "Alpha"
			// and drops "Beta".
			public void afterTextChanged(Editable editable) {

				try {
					String names = getString(R.string.suggestions_list);
					List<String> suggestionList = Arrays.asList(names.split("\\s*,\\s*"));
					suggestions = new ArrayList();

					JSONObject header = new JSONObject();
					header.put("footer", getString(R.string.suggestions));
					suggestions.add(header);

					for (int k = 0; k < suggestionList.size(); k++) {

						String item = suggestionList.get(k);

						if (item.toLowerCase().startsWith(nameInput.getText().toString().toLowerCase())) {
							JSONObject itemObj = new JSONObject();
							itemObj.put("name", item);
							suggestions.add(itemObj);
						}

					}

					// A size above 1 means at least one match besides the header. Empty input
					// would match every entry through startsWith(""), so it is hidden on purpose.
					if (suggestions.size() > 1 && nameInput.getText().toString().length() != 0) {
						addcell adapter = new addcell(premium_edit.this, suggestions);
						suggestionsList.setAdapter(adapter);
						suggestionsList.setVisibility(View.VISIBLE);
					} else {
						suggestionsList.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// When the name field loses focus, focus moves to the password and the suggestions close.
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					passwordInput.requestFocus();
					suggestionsList.setVisibility(View.GONE);
				}

			}
		});

		TheftSensorMonitor.initialize(this);
		// Any state other than exactly 100 is ignored.
		TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
			@Override
			public void onStateChanged(int state) {

				// Opens login only when the state equals exactly 100.
				if (state == 100) {

					Intent intent = new Intent(premium_edit.this, login.class);
					startActivity(intent);
				}

			}
		};

		// Position 0 is the header row, so taps on it do nothing. setText fires the name watcher,
		// which can show the list again because the picked name matches itself, so hiding it must
		// come after setText.
		suggestionsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				if (position != 0) {
					try {
						nameInput.setText(((JSONObject) suggestions.get(position)).getString("name"));
						suggestionsList.setVisibility(View.GONE);
						nameInput.clearFocus();
						passwordInput.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Also closes the suggestion list along with the keyboard.
	 */
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		suggestionsList.setVisibility(View.GONE);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Monitoring runs only between onResume and onPause.
		TheftSensorMonitor.getInstance().startMonitoring();

		// After any pause, coming back goes to login and the form is not refilled.
		if (wasPaused) {

			Intent intent = new Intent(this, login.class);
			startActivity(intent);

		} else {

			try {

				JSONObject data;
				data = app.config.getJSONObject("password");

				// Setting the password text here also shows the strength label through the
				// watcher.
				nameInput.setText(data.getString("name"));
				passwordInput.setText(data.getString("password"));
				if (!data.isNull("observation")) {
					observationInput.setText(data.getString("observation"));
				}
				if (!data.isNull("description")) {
					noteInput.setText(data.getString("description"));
				}

				// A pending generated password replaces the stored one in the field.
				if (!app.config.isNull("generated")){
					passwordInput.setText(app.config.getString("generated"));
				}

				// An empty or unknown category matches no key, so the folder indexes and
				// folderView stay as they were.
				String folder = "";
				if(!data.isNull("category")) {
					folder = data.getString("category");
				}

				// folders must be rebuilt before the lookup, because the field starts empty.
				loadFolders();

				for (int i = 0; i < folders.length(); i++) {

					if(folders.getJSONObject(i).getString("key").equals(folder)){
						folderView.setText(folders.getJSONObject(i).getString("name"));
						selectedFolder = i;
						originalFolder = i;
						break;
					}

				}

				// The name setText above fired the suggestion watcher, so the list is hidden again
				// here.
				suggestionsList.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Replaces folders with ten fixed entries in display order, each a localized name plus a
	 * stable key. Indexes 0 to 9 are what the picker and selectedFolder use, so reordering changes
	 * which key an index means.
	 */
	public final void loadFolders() {

		try {

			folders = new JSONArray();

			/* bank */
			JSONObject bank = new JSONObject();
			bank.put("name", getString(R.string.bank));
			bank.put("key", "bank");
			folders.put(bank);

			/* gov */
			JSONObject gov = new JSONObject();
			gov.put("name", getString(R.string.gov));
			gov.put("key", "gov");
			folders.put(gov);

			/* market */
			JSONObject market = new JSONObject();
			market.put("name", getString(R.string.market));
			market.put("key", "market");
			folders.put(market);

			/* travel */
			JSONObject travel = new JSONObject();
			travel.put("name", getString(R.string.travel));
			travel.put("key", "travel");
			folders.put(travel);

			/* document */
			JSONObject doc = new JSONObject();
			doc.put("name", getString(R.string.doc));
			doc.put("key", "document");
			folders.put(doc);

			/* internet */
			JSONObject internet = new JSONObject();
			internet.put("name", getString(R.string.internet));
			internet.put("key", "internet");
			folders.put(internet);

			/* website */
			JSONObject website = new JSONObject();
			website.put("name", getString(R.string.website));
			website.put("key", "website");
			folders.put(website);

			/* access */
			JSONObject access = new JSONObject();
			access.put("name", getString(R.string.access));
			access.put("key", "access");
			folders.put(access);

			/* magazine */
			JSONObject magazine = new JSONObject();
			magazine.put("name", getString(R.string.magazine));
			magazine.put("key", "magazine");
			folders.put(magazine);

			/* other */
			JSONObject other = new JSONObject();
			other.put("name", getString(R.string.other));
			other.put("key", "other");
			folders.put(other);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		TheftSensorMonitor.getInstance().stopMonitoring();
		// Makes the next onResume send the user to login.
		wasPaused = true;
	}

	/**
	 * Builds a picker over the folder names with range 0 to length-1, starting at selectedFolder.
	 * Each scroll updates selectedFolder and folderView at once, so the choice is kept as it
	 * scrolls and Ok only closes the dialog.
	 */
	public void folderClick(View v) {

		try {

			NumberPicker picker = new NumberPicker(this);
			String[] folderNames = new String[folders.length()];

			for (int i = 0; i < folders.length(); i++) {
				folderNames[i] = folders.getJSONObject(i).getString("name");
			}

			picker.setMinValue(0);
			picker.setMaxValue(folders.length() - 1);
			picker.setDisplayedValues(folderNames);
			picker.setValue(selectedFolder);
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
					selectedFolder = newVal;
					try {
						folderView.setText(folders.getJSONObject(newVal).getString("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			AlertDialog.Builder dialog = new AlertDialog.Builder(premium_edit.this).setView(picker);
			dialog.setTitle(getString(R.string.folder));
			dialog.setPositiveButton("Ok", new FolderDialogDismissListener());
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Starting premium_generate pauses this activity, so when the user returns here, onResume
	 * opens login.
	 */
	public void random(View v) {

		Intent intent = new Intent(premium_edit.this, premium_generate.class);
		startActivity(intent);

	}

}
