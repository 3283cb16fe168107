/*
 * Plays the system's side of autofill against the app's service and login screen. fillRequest
 * builds a sign-in form activity, wraps it in an AssistStructure credited to the requester
 * package, and sends a fill request through the service's binder, collecting the single response.
 * authenticationIntent then fires that response's authentication with the structure attached and
 * returns the activity it started. The fields form, structure and requester carry state between
 * these helpers, so fillRequest must run before authenticationIntent.
 */
package br.com.mirovan.isenhas.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.ICancellationSignal;
import android.os.Looper;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IAutoFillService;
import android.service.autofill.IFillCallback;
import android.text.InputType;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Autofill: the service answers another app's login form; autofill_login unlocks and hands back the entry. */
public class Free2AutofillTest extends AppTestCase {

    /** Another app's sign-in form: an e-mail field and a password field. */
    public static class LoginForm extends Activity {
        /**
         * Kept as fields so tests can compare their autofill ids with those in the response.
         */
        EditText email, password;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout form = new LinearLayout(this);
            email = new EditText(this);
            // The input types are the only hints marking one field as e-mail and the other as
            // password.
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            password = new EditText(this);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            form.addView(email);
            form.addView(password);
            setContentView(form);
        }
    }

    LoginForm form;
    AssistStructure structure;
    /**
     * The package the structure claims to come from; a test changes it before a second request.
     */
    String requester = "com.netflix.mediaclient";

    /** What the system does when the form's field gets focus: a fill request to the service, through its binder. */
    FillResponse fillRequest() throws Exception {
        form = Robolectric.buildActivity(LoginForm.class).setup().get();
        // Captures the form's view tree as the system would pass it to the service.
        structure = new AssistStructure(form, true, 0);
        structure.setActivityComponent(new ComponentName(requester, requester + ".LoginActivity"));
        List<FillContext> contexts = new ArrayList<>();
        // Request id 1, with the e-mail field as the focused one.
        contexts.add(new FillContext(1, structure, form.email.getAutofillId()));
        FillRequest request = new FillRequest(1, contexts, new ArrayList<>(), null, 0, null, null);

        List<FillResponse> answers = new ArrayList<>();
        // Only onSuccess records anything, so a failure shows up as zero answers at the check
        // below.
        IFillCallback callback = new IFillCallback.Stub() {
            @Override public void onCancellable(ICancellationSignal signal) { }
            @Override public void onSuccess(FillResponse response) { answers.add(response); }
            @Override public void onFailure(int requestId, CharSequence message) { }
        };
        AutofillService service = Robolectric.setupService(autofillservice.class);
        // Calling through the bound interface rather than the service method lets the
        // AutofillService base class do its own dispatch.
        IAutoFillService.Stub.asInterface(service.onBind(new Intent(AutofillService.SERVICE_INTERFACE)))
                .onFillRequest(request, callback);
        // The answer arrives on the main looper, so it is idled before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one answer", 1, answers.size());
        return answers.get(0);
    }

    /** The answer asks for authentication on the form's field, through autofill_login for the form's app (each time its own). */
    @Test
    public void serviceAnswersLoginFormWithAuthentication() throws Exception {
        FillResponse response = fillRequest();
        assertNotNull(response.getAuthentication());
        assertEquals(form.email.getAutofillId(), response.getAuthenticationIds()[0]);
        Intent login = authenticationIntent(response);
        assertEquals(autofill_login.class.getName(), login.getComponent().getClassName());
        assertEquals("com.netflix.mediaclient", login.getStringExtra("packagename"));
        requester = "com.spotify.music";
        // A fresh request from a second package must carry that package, not the first one.
        assertEquals("com.spotify.music", authenticationIntent(fillRequest()).getStringExtra("packagename"));
    }

    /** The system starts the authentication with the form's structure filled in. */
    Intent authenticationIntent(FillResponse response) throws Exception {
        Intent fillIn = new Intent().putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, structure);
        // Sending the pending authentication merges in the fill-in intent's extras, and the
        // activity it starts is read from the application's started list.
        response.getAuthentication().sendIntent(app, 0, fillIn, null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }

    /** Wrong key: error and nothing shown; master key: the list for that app; a pick returns its datasets. */
    @Test
    public void loginUnlocksAndReturnsTheChosenEntry() throws Exception {
        createMasterKey("Vault#2024key");
        DatabaseHelper db = new DatabaseHelper(app);
        // Two entries are stored, but only one should be offered to the requester.
        db.insertPassword(app.encrypt("gmail"), app.encrypt("G-mail#pw1"), app.encrypt("me@gmail.example"), null, app.encrypt(""));
        db.insertPassword(app.encrypt("netflix"), app.encrypt("N3tfl!x-pw"), app.encrypt("me@mail.example"), null, app.encrypt(""));

        autofill_login login = start(autofill_login.class, authenticationIntent(fillRequest()));
        ListView list = login.findViewById(R.id.list);

        type(login, R.id.unique, "not the key");
        click(login, R.id.next);
        assertEquals(login.getString(R.string.login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, list.getVisibility());

        type(login, R.id.unique, "Vault#2024key");
        click(login, R.id.next);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The adapter is filled after the unlock returns, so the test waits until it holds exactly
        // the one matching entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        FillResponse result = shadowOf(login).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        List<String> filled = new ArrayList<>();
        for (Dataset dataset : result.getDatasets()) {
            for (int i = 0; i < dataset.getFieldIds().size(); i++) {
                AutofillId id = dataset.getFieldIds().get(i);
                // Each filled field is labelled by the form field its id belongs to; ids from
                // elsewhere become ?= so they fail the comparison.
                filled.add((id.equals(form.email.getAutofillId()) ? "email=" : id.equals(form.password.getAutofillId()) ? "password=" : "?=")
                        + dataset.getFieldValues().get(i).getTextValue());
            }
        }
        // The entry's observation fills the e-mail field and its password the password field.
        assertArrayEquals(new String[]{"email=me@mail.example", "password=N3tfl!x-pw"}, filled.toArray());
    }
}
