package br.com.mirovan.isenhas.cloud;

import android.content.Intent;
import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;

import org.json.JSONObject;

/**
 * cloud_email's reply to sendEmailToken. 200 notes in config whether the account asks for its
 * recovery key and opens cloud_token for the address; anything else shows cloud_email_error. The
 * form comes back in every case, so it is there again on return.
 */
public final class EmailTokenCallback implements ApiClient.ResultCallback<JSONObject> {

    public final cloud_email activity;
    public final String email;

    public EmailTokenCallback(cloud_email activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onResult(JSONObject response) {
        try {
            int code = response.getInt("statusCode");
            if (code == 200) {
                // cloud_token asks for the recovery key only while config holds "recovery".
                JSONObject data = response.optJSONObject("data");
                if (data != null && !data.isNull("recovery")) {
                    activity.app.putString("recovery", data.getString("recovery"));
                } else {
                    activity.app.removeEntry("recovery");
                }
                Intent intent = new Intent(activity, cloud_token.class);
                intent.putExtra("email", email);
                activity.startActivity(intent);
            } else {
                application.showError(activity, activity.getString(R.string.cloud_email_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.spinnerLabel.setVisibility(View.INVISIBLE);
        activity.spinner.setVisibility(View.INVISIBLE);
        activity.formLayout.setVisibility(View.VISIBLE);
    }
}
