package br.com.mirovan.isenhas.premium;

import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On status 200, appends data.items to remoteItems and then starts LoadPasswordsTask. Any other status
 * shows an internet error.
 */
public final class PremiumListCallback implements ApiClient.ResultCallback<JSONObject> {
    public final premium_list premium_list;

    public PremiumListCallback(premium_list premium_list) {
        this.premium_list = premium_list;
    }

    @Override
    public final void onResult(JSONObject response) {
        try {
            if (response.getInt("statusCode") == 200) {
                JSONObject body = response.getJSONObject("data");

                JSONArray array = body.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    // Appends rather than replaces, so items already in remoteItems are kept.
                    premium_list.remoteItems.put(array.getJSONObject(i));
                }
                premium_list.new LoadPasswordsTask().execute();

            } else {
                premium_list.app.showError(premium_list,premium_list.getString(R.string.error_internet));
            }
        } catch (Exception e) {
            premium_list.spinnerLabel.setVisibility(View.INVISIBLE);
            premium_list.spinner.setVisibility(View.INVISIBLE);
            premium_list.swipeRefresh.setRefreshing(false);
            e.printStackTrace();
        }
    }
}
