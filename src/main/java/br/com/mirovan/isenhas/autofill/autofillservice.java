/*
 * Answers autofill requests by walking the newest screen's view tree for edit fields that look
 * like login inputs. If any match, it offers one branded row that requires authentication; picking
 * the row launches autofill_login with the requesting app's package name. collectFillableNodes
 * fills the match list, and onFillRequest uses only its first entry. Save requests do nothing.
 */
package br.com.mirovan.isenhas.autofill;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.Intent;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.text.InputType;
import android.view.autofill.AutofillId;
import android.widget.RemoteViews;

import br.com.mirovan.isenhas.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class autofillservice extends AutofillService {
    /**
     * Walks the tree depth-first and appends matches in tree order. A node matches when its class
     * name contains "EditText" and either its id entry contains email, user or password in any
     * case, or its input type is one of three exact values. A matched node's children are not
     * visited. An exception is printed and ends the walk from the node where it was thrown.
     */
    public static void collectFillableNodes(AssistStructure.ViewNode node, ArrayList<AssistStructure.ViewNode> list) {
        try {
            if(node.getClassName().contains("EditText")) {
                String nodeResId = node.getIdEntry(); 
                int inputType = 0;

                // getInputType needs API 26 or later. On older versions inputType stays 0, so only
                // the id test can match.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    inputType = node.getInputType();
                }

                if(nodeResId != null && (nodeResId.toLowerCase(Locale.ROOT).contains("email") || nodeResId.toLowerCase(Locale.ROOT).contains("user") || nodeResId.toLowerCase(Locale.ROOT).contains("password"))) {
                    list.add(node);
                    return;
                }

                // This test needs exact equality. TYPE_CLASS_TEXT (1) combined with
                // TYPE_TEXT_VARIATION_PASSWORD (0x80) is 0x81, so a password field that also
                // carries any extra flag is not matched here.
                if(inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) ||
                        inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ||
                        inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    list.add(node);
                    return;
                }
            }

            for(int i = 0; i < node.getChildCount(); i++) {
                collectFillableNodes(node.getChildAt(i), list);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public final void onSaveRequest(SaveRequest request, SaveCallback callback) {}

    @Override
    public final void onFillRequest(FillRequest request, CancellationSignal signal, FillCallback callback) {
        try {
            ArrayList<AssistStructure.ViewNode> list = new ArrayList<>();
            List<FillContext> fillContexts = request.getFillContexts();

            // The last fill context holds the most recent structure, and only its first window is
            // searched.
            AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(0);

            /* Collect the fillable edit text fields.
             */
            AssistStructure.ViewNode viewNode = windowNode.getRootViewNode();
            collectFillableNodes(viewNode, list);

            // Nothing is offered when no field matched; the null answer tells the system so.
            if(list.size() == 0) {callback.onSuccess(null); return;}

            AssistStructure.ViewNode firstNode = list.get(0);
            // The requesting activity's package travels to autofill_login as the "packagename"
            // extra.
            String packageName = structure.getActivityComponent().getPackageName();

            String indicatorText = "iSenhas";

            RemoteViews presentation = new RemoteViews(getPackageName(), R.layout.autofillrow);
            presentation.setTextViewText(R.id.text, indicatorText);
            presentation.setImageViewResource(R.id.icon, R.drawable.isenhas);

            Intent intent = new Intent(this, autofill_login.class);
            intent.putExtra("packagename", packageName);

            // Request code 1001 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each request
            // overwrites the extra with the newest package. FLAG_MUTABLE lets the autofill
            // framework add its own extras when it fires the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Build a response.
            FillResponse response = new FillResponse.Builder().setAuthentication(new AutofillId[]{firstNode.getAutofillId(), firstNode.getAutofillId()}, pendingIntent.getIntentSender(), presentation).build();

            // The response has no datasets, only authentication on the first matched field, so
            // tapping the row fires the intent sender built above.
            callback.onSuccess(response);
        } catch (Exception e) {e.printStackTrace();}
    }
}
