/*
 * Exports every Passwords row to a CSV document in a folder the user picks. next() shows a spinner
 * and opens the system folder chooser. onActivityResult stores the returned intent in pickedFolder
 * and starts ExportTask, which reads and decrypts the rows off the main thread, builds the CSV
 * text and hands writing or error reporting to the UI thread. Cancelling the chooser restores the
 * normal layout, and the theft monitor follows resume and pause and opens login on state 100.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opencsv.CSVWriter;

import database.DatabaseHelper;

import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class export_passwords extends AppCompatActivity {

    public ProgressBar spinner;
    /**
     * The result intent from the folder chooser. ExportTask reads the tree URI from it, so it must
     * be set before the task is started.
     */
    public Intent pickedFolder;
    public LinearLayout linearLayout;
    public TextView spinnerLabel;
    public application app;

    /**
     * The spinner replaces the layout before the chooser opens. This class hides it again only
     * when the chooser does not return OK for request 1.
     */
    public void next(View v){

        //show loading
        this.linearLayout.setVisibility(View.INVISIBLE);
        this.spinner.setVisibility(View.VISIBLE);
        this.spinnerLabel.setVisibility(View.VISIBLE);

        //open the folder chooser
        try{
            // OPEN_DOCUMENT_TREE asks for a directory rather than a single file, and request code
            // 1 is matched in onActivityResult.
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 1);
        }

        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //check result
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {

                //get data
                this.pickedFolder = data;
                new ExportTask().execute();
            }
        }

        else{

            //hide spinner
            this.spinner.setVisibility(View.INVISIBLE);
            // A cancelled chooser or any other request code brings back the normal layout.
            this.spinnerLabel.setVisibility(View.INVISIBLE);

            //load normal layout
            this.linearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        //get premium email
        SharedPreferences sharedPref = getSharedPreferences("User", Context.MODE_PRIVATE);
        // "NOTOKEN" is the default when no premium email is saved; in that case Back leads to the
        // normal settings screen, otherwise to the premium settings screen.
        String premiumEmail = sharedPref.getString("premiumEmail", "NOTOKEN");
        if(premiumEmail.equals("NOTOKEN")){

            //change activity
            startActivity(new Intent(this, settings.class));

        }

        else{

            //change activity
            startActivity(new Intent(this,  br.com.mirovan.isenhas.premium.premium_settings.class));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.export_passwords);

        //set the actionbar
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        this.linearLayout = findViewById(R.id.linear);
        this.spinner = findViewById(R.id.spinner);
        this.spinnerLabel = findViewById(R.id.spinnerLabel);
        this.spinnerLabel.setVisibility(View.INVISIBLE);
        this.spinner.setVisibility(View.INVISIBLE);
        this.app = (application) getApplication();
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(export_passwords.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }

    /**
     * Runs the export on a background thread and posts all UI work back with runOnUiThread, so
     * onPostExecute has nothing to do.
     */
    public final class ExportTask extends AsyncTask<Void, Void, Void> {
        public final export_passwords activity = export_passwords.this;

        @Override
        public final Void doInBackground(Void... params) {

            try{

                //get the selected folder
                final Uri document = pickedFolder.getData();
                // The header row uses localized column titles in the same order as each data row:
                // name, type, observation, value, note.
                String csv = getString(R.string.name)+","+getString(R.string.type)+","+getString(R.string.observation)+","+getString(R.string.value)+","+getString(R.string.note_note);

                //load passwords
                Context context = getBaseContext();
                SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelper(context);
                // The query selects all rows, with no filter or ordering.
                String[] columns = new String[]{"id", "name", "password", "observation","old","type","aes", "description"};
                SQLiteDatabase db;
                db = sqLiteOpenHelper.getReadableDatabase();
                Cursor cursor = db.query("Passwords",columns, null,null,null,null,null,null);

                //get values
                if(cursor != null){
                    cursor.moveToFirst();
                }
                db.close();

                //pass cursor to json array
                JSONArray entries = application.cursorToJson(cursor);

                //get values
                for (int i = 0; i < entries.length(); i++) {

                    //get object
                    JSONObject entry = entries.getJSONObject(i);

                    //get values
                    String type = getString(R.string.password);
                    // Rows with no type, or a type other than note or pix, are labelled as
                    // passwords.
                    if(!entry.isNull("type")) {
                        if (entry.getString("type").equals("note")) {
                            type = getString(R.string.note);
                        } else if (entry.getString("type").equals("pix")) {
                            type = getString(R.string.pix);
                        }
                    }

                    // A missing observation or description is written as a single space instead of
                    // being decrypted.
                    String observation = " ";
                    if(!entry.isNull("observation")) {
                        observation = app.decrypt(entry.getString("observation"));
                    }

                    String description = " ";
                    if(!entry.isNull("description")) {
                        description = app.decrypt(entry.getString("description"));
                    }

                    //append the name, quoting a value that holds a comma, quote or line break
                    StringWriter row = new StringWriter();
                    // With an empty line end and quoting applied only where needed, each call
                    // produces one bare row. Example: a name of a,b becomes "a,b" while plain
                    // values stay unquoted. Rows are joined with "\n", and the finished text is
                    // passed to ExportWriteTask on the UI thread.
                    new CSVWriter(row, ',', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "").writeNext(new String[]{app.decrypt(entry.getString("name")), type, observation, app.decrypt(entry.getString("password")), description}, false);
                    csv = csv + "\n" + row;
                }

                //write the document
               runOnUiThread(new ExportWriteTask(this, document, csv));
            }

            catch(Exception ex){
                // Any failure while reading, decrypting or formatting stops the export, and the
                // exception is passed to ExportErrorTask on the UI thread.
                ex.printStackTrace();
                runOnUiThread(new ExportErrorTask(this, ex));
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void result){

        }
    }
}
