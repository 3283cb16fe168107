/*
 * Drives premium_import and its eight CSV importers under Robolectric, up to the items stored on
 * the test server. A test opens the list for a cloud user with importList. importFile then taps a
 * row, answers the importer's document picker with a temp file, taps import and waits for the
 * dialog. stored reads the server's items back as a sorted name map, so one string comparison
 * checks them all. IMPORTERS must follow the list's row order, which the first test checks. Beyond
 * the field mapping of each format, the tests cover the paywall for free users, batched upload,
 * quoted fields, a failed key fetch and a refused header.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.add;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.login;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import functions.CloudApiServer;

/** Job 16: premium_import and the eight CSV importers, up to the items stored on the server. */
public class ImportTest extends AppTestCase {

    /**
     * Index i is the activity that list row i starts; importFile uses it to know which importer to
     * follow.
     */
    static final Class<?>[] IMPORTERS = {premium_uploadgoogle.class, premium_uploadcyclonis.class,
            premium_uploadlastpass.class, premium_uploaddashlane.class, premium_uploadbitwarden.class,
            premium_uploadsafeincloud.class, premium_uploadroboform.class, premium_uploadcustom.class};

    /** A signed-in cloud user with an active subscription, on the import list. */
    premium_import importList(String email) throws Exception {
        // Prepares the local key and a cloud account, so the rows open importers rather than the
        // paywall.
        keyFile();
        cloudUser(email, false);
        return start(premium_import.class);
    }

    /**
     * Taps the list row, gives the importer's document picker the written file as its result
     * (a file:// Uri), taps import and waits for the dialog the import ends on.
     */
    Activity importFile(premium_import list, int row, String csv, int expectedMessage) throws Exception {
        shadowOf(list.list).performItemClick(row);
        Activity importer = follow(list, IMPORTERS[row].asSubclass(Activity.class));
        // Add starts the document picker for a result; its intent is taken so that the result can
        // be delivered to that same request.
        click(importer, "Add");
        Intent picker = shadowOf(importer).getNextStartedActivityForResult().intent;
        // A real temp file is written so the importer can read it through a file Uri.
        File file = File.createTempFile("export", ".csv");
        Files.write(file.toPath(), csv.getBytes("UTF-8"));
        shadowOf(importer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Clears dialogs from earlier steps so the wait below cannot match an old one.
        ShadowAlertDialog.reset();
        click(importer, "Import Passwords");
        dialog(importer, expectedMessage);
        return importer;
    }

    static AlertDialog dialog(Activity activity, int message) {
        String text = activity.getString(message);
        // Matches the message too, since another dialog may be showing before the expected one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The user's items on the server, decrypted with the user's passphrase: name → observation|password. */
    static Map<String, String> stored(String email) throws Exception {
        JSONArray items = post("appGetItems", server.token(email), "{}").getJSONArray("items");
        String pass = server.passphrase(email);
        // TreeMap sorts names in String order, capitals before lower case, which is why the
        // expected strings put a capitalised name before bank.
        Map<String, String> out = new TreeMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // A missing observation counts as empty, giving entries such as bank=|b@nk 2.
            String observation = item.has("observation") ? CloudApiServer.appDecrypt(item.getString("observation"), pass) : "";
            out.put(CloudApiServer.appDecrypt(item.getString("name"), pass),
                    observation + "|" + CloudApiServer.appDecrypt(item.getString("password"), pass));
        }
        return out;
    }

    void assertImported(String email, int row, String csv, String expected) throws Exception {
        // Each format test uses its own address, so stored holds only this import.
        importFile(importList(email), row, csv, R.string.success_upload);
        assertEquals(expected, stored(email).toString());
    }

    @Test
    public void importListOpensEachImporterForCloudUsersOnly() throws Exception {
        keyFile();
        // add's import button (its layout is add's own) leads to the list; a user without the
        // cloud gets the paywall.
        add add = start(add.class);
        // Calls the import button's handler directly, giving it a null view.
        add.importPass(null);
        premium_import free = follow(add, premium_import.class);
        assertEquals(8, free.list.getAdapter().getCount());
        // Opening the list sets importAlert to ok.
        assertEquals("ok", prefs().getString("importAlert", ""));
        shadowOf(free.list).performItemClick(4);
        // A free user's tap on a row starts the paywall instead of the importer, with the import
        // theme.
        assertEquals(cloud.class.getName(), next(free).getComponent().getClassName());
        assertEquals("import", app.config.getString("cloudtheme"));

        cloudUser("import-list@example.com", false);
        // Built by hand so the controller can pause and resume this same activity later.
        ActivityController<premium_import> controller = Robolectric.buildActivity(premium_import.class).setup();
        premium_import list = controller.get();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            rows.add(((JSONObject) list.list.getAdapter().getItem(i)).getString("name"));
            shadowOf(list.list).performItemClick(i);
            // Row i starts IMPORTERS[i], which confirms the array's order.
            assertEquals(IMPORTERS[i].getName(), next(list).getComponent().getClassName());
        }
        assertEquals("[Google, Cyclonis, LastPass, Dashlane, Bitwarden, SafeInCloud, RoboForm, Custom CSV file (name,observation,password)]", rows.toString());
        // Back from a pause, the list locks to login.
        controller.pause().resume();
        assertEquals(login.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void googleUploadsInBatchesOfTenAndTheListShowsThem() throws Exception {
        String email = "import-google@example.com";
        StringBuilder csv = new StringBuilder("name,url,username,password,note\n");
        StringBuilder expected = new StringBuilder();
        // Rows 10 to 21 give twelve entries with two-digit numbers, so String order equals numeric
        // order and the expected string built in loop order matches the sorted map.
        for (int i = 10; i < 22; i++) {
            csv.append("www.site").append(i).append(".com,https://site").append(i).append(".com/login,user").append(i).append(",pw-").append(i).append(",\n");
            expected.append(i == 10 ? "" : ", ").append("site").append(i).append("=user").append(i).append("|pw-").append(i);
        }
        Activity importer = importFile(importList(email), 0, csv.toString(), R.string.success_upload);
        // The label is expected to end on 10 of 12, the count after the first batch of ten.
        assertEquals(importer.getString(R.string.sending_passwords) + " (10/12)", text(importer, R.id.spinnerLabel));
        assertEquals("{" + expected + "}", stored(email).toString());

        // premium_list fetches again (getpasswords) and shows them decrypted.
        premium_list list = start(premium_list.class);
        // Waits for the fetch to bring all twelve items, not just for an adapter to appear.
        waitFor(() -> list.passwordList.getAdapter() != null && list.allPasswords.length() == 12);
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < 12; i++) {
            names.add(list.allPasswords.getJSONObject(i).getString("name"));
        }
        // Names are compared as sets, so the list's order is not checked here.
        assertEquals(stored(email).keySet(), names);
    }

    @Test
    public void cyclonis() throws Exception {
        // The empty login gives an empty observation, and a two-part suffix such as .com.br is
        // stripped from the name too.
        assertImported("import-cyclonis@example.com", 1,
                "\"Title\",\"Url\",\"Login Name\",\"Password\"\n"
                        + "\"GitHub\",\"https://github.com\",\"ann\",\"gh-1\"\n"
                        + "\"www.bank.com.br\",\"https://bank.com.br\",\"\",\"b@nk 2\"\n",
                "{GitHub=ann|gh-1, bank=|b@nk 2}");
    }

    @Test
    public void lastpassLeavesOutARowItCannotReadWhenTheUserContinues() throws Exception {
        String email = "import-lastpass@example.com";
        // The second data row has only two fields, so the import first ends on error_upload.
        Activity importer = importFile(importList(email), 2,
                "url,username,password,totp,extra,name,grouping,fav\n"
                        + "https://github.com,ann,gh-1,,,github.com,,0\n"
                        + "https://short.example,carl\n"
                        + "https://bank.example,,b@nk 2,,note,My Bank,Finance,1\n",
                R.string.error_upload);
        // Confirming the error continues with the readable rows and ends on success.
        dialog(importer, R.string.error_upload).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog(importer, R.string.success_upload);
        // The name column gives the names, stripped of the domain suffix where the name has one.
        assertEquals("{My Bank=|b@nk 2, github=ann|gh-1}", stored(email).toString());
    }

    @Test
    public void dashlane() throws Exception {
        // The title gives the name; the note column is not stored, so the second entry's
        // observation stays empty.
        assertImported("import-dashlane@example.com", 3,
                "username,username2,username3,title,password,note,url,category,otpSecret\n"
                        + "ann,,,GitHub,gh-1,,https://github.com,,\n"
                        + ",,,www.bank.com,b@nk 2,savings,https://bank.com,Finance,\n",
                "{GitHub=ann|gh-1, bank=|b@nk 2}");
    }

    @Test
    public void bitwarden() throws Exception {
        // Only the name, the login username and the login password end up in the stored item;
        // notes are not kept.
        assertImported("import-bitwarden@example.com", 4,
                "folder,favorite,type,name,notes,fields,reprompt,login_uri,login_username,login_password,login_totp\n"
                        + ",,login,GitHub,,,0,https://github.com,ann,gh-1,\n"
                        + "Finance,1,login,www.bank.com.br,savings,,0,https://bank.com.br,,b@nk 2,\n",
                "{GitHub=ann|gh-1, bank=|b@nk 2}");
    }

    @Test
    public void safeincloud() throws Exception {
        // Title, Login and Password map to name, observation and password, and Notes is dropped.
        assertImported("import-safeincloud@example.com", 5,
                "\"Title\",\"Login\",\"Password\",\"Website\",\"Notes\"\n"
                        + "\"GitHub\",\"ann\",\"gh-1\",\"https://github.com\",\"\"\n"
                        + "\"www.bank.com\",\"\",\"b@nk 2\",\"https://bank.com\",\"savings\"\n",
                "{GitHub=ann|gh-1, bank=|b@nk 2}");
    }

    @Test
    public void roboform() throws Exception {
        // Name, Login and Pwd are used, and the Folder value does not reach the stored item.
        assertImported("import-roboform@example.com", 6,
                "Name,Url,MatchUrl,Login,Pwd,Note,Folder,RfFieldsV2\n"
                        + "GitHub,https://github.com,https://github.com,ann,gh-1,,,\n"
                        + "www.bank.com,https://bank.com,,,b@nk 2,,Finance,\n",
                "{GitHub=ann|gh-1, bank=|b@nk 2}");
    }

    @Test
    public void custom() throws Exception {
        assertImported("import-custom@example.com", 7,
                "name,observation,password\nGitHub,ann,gh-1\nwww.bank.com,,b@nk 2\n",
                "{GitHub=ann|gh-1, www.bank.com=|b@nk 2}");
    }

    /** For each importer: its header and a row with a comma, and a quote where one is kept, in quoted fields. */
    static final String[] QUOTED = {"name,url,username,password,note\nradio0.com,https://radio0.com,\"ann, jr\",pw-0,",
            "\"Title\",\"Url\",\"Login Name\",\"Password\"\n\"radio1.com\",\"https://radio1.com\",\"ann\",\"p,w \"\"1\"",
            "url,username,password,totp,extra,name,grouping,fav\nhttps://radio2.com,ann,pw-2,,\"a note, with comma\",radio2.com,,0",
            "username,username2,username3,title,password,note,url,category,otpSecret\nann,,,radio3.com,\"p,w 3\",,https://radio3.com,,",
            "folder,favorite,type,name,notes,fields,reprompt,login_uri,login_username,login_password,login_totp\n"
                    + ",,login,radio4.com,\"a note, with comma\",,0,https://radio4.com,ann,pw-4,\n,,note,memo,text,,0,,,,",
            "\"Title\",\"Login\",\"Password\",\"Website\",\"Notes\"\n\"radio5.com\",\"ann\",\"p,w \"\"5\",\"https://radio5.com\",\"\"",
            "Name,Url,MatchUrl,Login,Pwd,Note,Folder,RfFieldsV2\nradio6.com,https://radio6.com,,ann,\"p,w \"\"6\",,,",
            "name,observation,password\nradio7,\"ann, jr\",pw-7"};

    @Test
    public void quotedCommasAndQuotesStayInTheirFieldsAndNoPlaintextCopyIsLeft() throws Exception {
        String email = "import-quoted@example.com";
        premium_import list = importList(email);
        // Imports each format in turn into the same account, from the same list activity.
        for (int i = 0; i < QUOTED.length; i++) {
            // A quoted comma stays in its field and a doubled quote becomes one, so "p,w ""1" is
            // stored as p,w "1.
            importFile(list, i, QUOTED[i] + "\n", R.string.success_upload);
        }
        // A secure note of Bitwarden is no login and stays out.
        assertEquals("{radio0=ann, jr|pw-0, radio1=ann|p,w \"1, radio2=ann|pw-2, radio3=ann|p,w 3, radio4=ann|pw-4, "
                + "radio5=ann|p,w \"5, radio6=ann|p,w \"6, radio7=ann, jr|pw-7}", stored(email).toString());
        // The copies of the picked files in the app's folder are gone once read.
        assertEquals("[]", Arrays.toString(new File(app.getApplicationInfo().dataDir).list((dir, name) -> name.matches("\\d+"))));
    }

    @Test
    public void aFailedKeyFetchGivesTheFormBack() throws Exception {
        premium_import list = importList("import-nokey@example.com");
        // Replaces the session with one the server does not know, so the importer's key fetch
        // fails with error_auth.
        prefs().edit().putString("userToken", app.encrypt("no-session")).commit();
        for (int i = 0; i < QUOTED.length; i++) {
            Activity importer = importFile(list, i, QUOTED[i] + "\n", R.string.error_auth);
            // After the failure, the spinner is hidden and the form is shown again, ready for
            // another try.
            assertEquals(View.INVISIBLE, importer.findViewById(R.id.spinner).getVisibility());
            assertEquals(View.VISIBLE, importer.findViewById(R.id.linear).getVisibility());
        }
    }

    @Test
    public void fileOfAnotherFormatIsRefused() throws Exception {
        String email = "import-wrong@example.com";
        premium_import list = importList(email);
        // A file with another importer's header is refused by the first importer.
        importFile(list, 0, "url,username,password,totp,extra,name,grouping,fav\nhttps://github.com,ann,gh-1,,,github.com,,0\n",
                R.string.google_error_format);
        // The custom importer takes any header but Google's.
        importFile(list, 7, "name,url,username,password\ngithub.com,https://github.com,ann,gh-1\n", R.string.google_format);
        // Neither refused file put anything on the server.
        assertEquals("{}", stored(email).toString());
    }
}
