/*
 * Supplies the rows of a list view from a list of JSON objects; that list is handed to
 * ArrayAdapter, so the base class serves the count and positions. Each getView call inflates fresh
 * copies of both premium_listcell and premium_listcell2 without reusing convertView. It fills in
 * whichever one the item's fields call for and returns it. If a JSONException is thrown while a
 * row is being filled, it is printed and the one-line row is returned as far as it was filled.
 */
package app.premium.callbacks;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds list rows from JSON objects. When categoryMode is true it renders category rows with a count;
 * when false it renders individual entries.
 */
public final class ListCellAdapter extends ArrayAdapter<JSONObject> {
  public final Activity activity;
  /**
   * This is the same list object given to the superclass, so getView reads the item at the
   * position the base class reports.
   */
  public final List<JSONObject> items;
  public final boolean categoryMode;
  public application app;
  public ListCellAdapter(Activity activity, List<JSONObject> list, boolean categoryMode) {
    super(activity, R.layout.listcell, list);
    this.activity = activity;
    this.items = list;
    this.categoryMode = categoryMode;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();
    // With a null root the attachToRoot flag has no effect, and the inflated layout's own root
    // view is returned.
    View rowView = inflater.inflate(R.layout.premium_listcell, null, true);
    TextView nameView = rowView.findViewById(R.id.text);
    ImageView iconView = rowView.findViewById(R.id.icon);
    TextView countView = rowView.findViewById(R.id.count);
    ImageView favoriteView = rowView.findViewById(R.id.favorite);

    // The two-line row is inflated on every call, even in category mode, where it is never
    // returned.
    View twoLineView = inflater.inflate(R.layout.premium_listcell2, null, true);
    TextView twoLineNameView = twoLineView.findViewById(R.id.text);
    ImageView twoLineIconView = twoLineView.findViewById(R.id.icon);
    TextView observationView = twoLineView.findViewById(R.id.observation);
    ImageView twoLineFavoriteView = twoLineView.findViewById(R.id.favorite);

    try {
      // category mode: one row per category with its item count
      if (categoryMode) {
        app = (application) activity.getApplication();
        String category = items.get(position).getString("category");
        // Android's JSONObject.getString turns a numeric count into text, so 12 is shown as "12";
        // a missing count throws and ends the row early.
        countView.setText(items.get(position).getString("count"));
        favoriteView.setVisibility(View.GONE);

        // A category not matched below, such as "foo", keeps the layout's default text and icon
        // but still shows its count.
        if (category.equals("bank")) {
          nameView.setText(R.string.bank);
          iconView.setImageResource(R.drawable.bank);
        } else if (category.equals("gov")) {
          nameView.setText(R.string.gov);
          iconView.setImageResource(R.drawable.govicon);
        } else if (category.equals("market")) {
          nameView.setText(R.string.market);
          iconView.setImageResource(R.drawable.marketicon);
        } else if (category.equals("travel")) {
          nameView.setText(R.string.travel);
          iconView.setImageResource(R.drawable.travelicon);
        } else if (category.equals("document")) {
          nameView.setText(R.string.doc);
          iconView.setImageResource(R.drawable.id);
        } else if (category.equals("internet")) {
          nameView.setText(R.string.internet);
          iconView.setImageResource(R.drawable.interneticon);
        } else if (category.equals("website")) {
          nameView.setText(R.string.website);
          iconView.setImageResource(R.drawable.websiteapp);
        } else if (category.equals("access")) {
          nameView.setText(R.string.access);
          iconView.setImageResource(R.drawable.door);
        } else if (category.equals("magazine")) {
          nameView.setText(R.string.magazine);
          iconView.setImageResource(R.drawable.magazineicon);
        } else if (category.equals("other")) {
          nameView.setText(R.string.other);
          iconView.setImageResource(R.drawable.lock2);
        } else if (category.equals("notes")) {
          nameView.setText(R.string.notes);
          iconView.setImageResource(R.drawable.note);
        } else if (category.equals("pix")) {
          nameView.setText(R.string.pixs);
          iconView.setImageResource(R.drawable.pix);
        } else if (category.equals("favorite")) {
          nameView.setText(R.string.favorites);
          iconView.setImageResource(R.drawable.favorites);
        }

        return rowView;
      } else {
        // items with an observation or a share description use the two-line layout
        if (!items.get(position).isNull("observation") && items.get(position).getString("observation").length() > 0 || !items.get(position).isNull("sharedDesc")) {
          // Reached when observation is present and non-empty, or when sharedDesc is present at
          // all, since && binds before ||. An item with observation "" and no sharedDesc falls to
          // the one-line row instead.
          app = (application) activity.getApplication();
          // isNull is true for a missing key or a JSON null. So the star shows only for items with
          // a favorite value and no sharedDesc, and shared items never show it.
          if (!items.get(position).isNull("favorite") && items.get(position).isNull("sharedDesc")) {
            twoLineFavoriteView.setVisibility(View.VISIBLE);
          } else {
            twoLineFavoriteView.setVisibility(View.GONE);
          }
          twoLineNameView.setText(items.get(position).getString("name"));
          // When both are present, sharedDesc is shown in place of the observation.
          observationView.setText(items.get(position).isNull("sharedDesc") ? items.get(position).getString("observation") : items.get(position).getString("sharedDesc"));
          if (items.get(position).isNull("type")) {
            // Items without a type take their icon from the service info looked up by name. A
            // "pix" type uses the pix icon, and any other type uses the note icon.
            twoLineIconView.setImageResource(application.getServiceInfo(items.get(position).getString("name")).getInt("image"));
          } else {
            if (items.get(position).getString("type").equals("pix")) {
              twoLineIconView.setImageResource(R.drawable.pix);
            } else {
              twoLineIconView.setImageResource(R.drawable.note);
            }
          }
          return twoLineView;
        } else {
          app = (application) activity.getApplication();
          nameView.setText(items.get(position).getString("name"));
          if (items.get(position).isNull("type")) {
            iconView.setImageResource(application.getServiceInfo(items.get(position).getString("name")).getInt("image"));
          } else {
            if (items.get(position).getString("type").equals("pix")) {
              iconView.setImageResource(R.drawable.pix);
            } else {
              iconView.setImageResource(R.drawable.note);
            }
          }
          if (!items.get(position).isNull("favorite") && items.get(position).isNull("sharedDesc")) {
            favoriteView.setVisibility(View.VISIBLE);
          } else {
            favoriteView.setVisibility(View.GONE);
          }
          return rowView;
        }
      }
    } catch (JSONException e) {
      // For example, a missing name or category throws. In entry mode the one-line row is then
      // returned, even when the two-line row was being filled.
      e.printStackTrace();
    }
    return rowView;
  }
}
