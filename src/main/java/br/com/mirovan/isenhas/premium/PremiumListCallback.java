/*
 * Handles the reply to a remote list request for premium_list. On success it fills the activity's
 * remoteItems and starts its LoadPasswordsTask; on a failure it resets the activity's loading
 * indicators.
 */
package br.com.mirovan.isenhas.premium;

import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On status 200, appends data.items to remoteItems and then starts LoadPasswordsTask. Any other status
 * shows an internet error.
 */
public final class PremiumListCallback implements ApiClient.ResultCallback<JSONObject> {
    public final premium_list activity;

    public PremiumListCallback(premium_list activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(JSONObject response) {
        try {
            if (response.getInt("statusCode") == 200) {
                JSONObject body = response.getJSONObject("data");

                JSONArray items = body.getJSONArray("items");
                // Items are appended to whatever remoteItems already holds; nothing here clears it
                // first.
                for (int i = 0; i < items.length(); i++) {
                    activity.remoteItems.put(items.getJSONObject(i));
                }
                activity.new LoadPasswordsTask().execute();

            } else {
                application.showError(activity,activity.getString(R.string.error_internet));
            }
        } catch (Exception e) {
            activity.spinnerLabel.setVisibility(View.INVISIBLE);
            activity.spinner.setVisibility(View.INVISIBLE);
            activity.swipeRefresh.setRefreshing(false);
            e.printStackTrace();
        }
    }
}
