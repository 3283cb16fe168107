/*
 * Turns the JSONObject rows that add builds into views for its suggestion list. A row with a
 * footer key becomes a header view showing that text. Any other row becomes a cell with its name
 * and an icon found by looking that name up through application.getServiceInfo.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class addcell extends ArrayAdapter<JSONObject> {
    public final Activity activity;
    public final List<JSONObject> items;
    public application app;
    public addcell(AppCompatActivity activity, List<JSONObject> items) {
        super(activity, R.layout.listcell, items);
        this.activity = activity;
        this.items = items;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Both layouts are inflated on each call. The header view is returned for footer rows and
        // the cell for all other rows.
        View cellInfo = layoutInflater.inflate(R.layout.listcell, null, true);
        TextView nameLabel = (TextView) cellInfo.findViewById(R.id.text);
        ImageView iconView = (ImageView) cellInfo.findViewById(R.id.icon);
        View headerInfo = layoutInflater.inflate(R.layout.header, null, true);
        TextView headerLabel = (TextView) headerInfo.findViewById(R.id.footer);
        try {
            if (!items.get(position).isNull("footer")) {
                headerLabel.setText(items.get(position).getString("footer"));
                return headerInfo;
            } else {
                app = ((application) activity.getApplication());
                nameLabel.setText(items.get(position).getString("name"));
                JSONObject service = application.getServiceInfo(items.get(position).getString("name"));
                // The service's image value is used as a drawable resource id. If a JSONException
                // is thrown, it is printed and the cell is returned with whatever was set before
                // it.
                iconView.setImageResource(service.getInt("image"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cellInfo;
    }
}
