/*
 * Supplies account rows to a list view from JSON objects. Each getView call inflates a fresh
 * accountcell row and fills its two text views from the item at that position. It tints the value
 * when a color is given. items holds the same list reference handed to the ArrayAdapter
 * constructor, and getView reads it by position.
 */
package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the account screen: the label under "email", its value under "companyprofile", and an
 * optional "color" ("green"/"red") for the value.
 */
public final class AccountListAdapter extends ArrayAdapter<JSONObject> {
  public final Activity activity;
  public final List<JSONObject> items;
  public AccountListAdapter(Activity activity, ArrayList<JSONObject> list) {
    super(activity, R.layout.accountcell, list);
    this.activity = activity;
    this.items = list;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();
    // Each call inflates a new row; convertView is not read.
    View rowView = inflater.inflate(R.layout.accountcell, null, true);
    TextView label = rowView.findViewById(R.id.email);
    TextView value = rowView.findViewById(R.id.companyprofile);
    try {
      label.setText(items.get(position).getString("email"));
      value.setText(items.get(position).getString("companyprofile"));
      // isNull is true both for a missing key and for a JSON null, so a row with no color keeps
      // the layout's default text color.
      if (!items.get(position).isNull("color")) {
        value.setTextColor(Color.parseColor(items.get(position).getString("color")));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return rowView;
  }
}
