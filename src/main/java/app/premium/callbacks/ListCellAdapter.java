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
 * Builds list rows from JSON objects. When modo is true it renders category rows with a count;
 * when false it renders individual entries.
 */
public final class ListCellAdapter extends ArrayAdapter<JSONObject> {
  public final Activity activity;
  public final List<JSONObject> items;
  public final boolean modo;
  public application app;
  public ListCellAdapter(Activity activity, List<JSONObject> list, boolean modo) {
    super(activity, R.layout.listcell, list);
    this.activity = activity;
    this.items = list;
    this.modo = modo;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();
    // Both layouts are inflated on every call and convertView is ignored, so no row carries views
    // set for an earlier position.
    View rowView = inflater.inflate(R.layout.premium_listcell, null, true);
    TextView textView1 = rowView.findViewById(R.id.text);
    ImageView imageView1 = rowView.findViewById(R.id.icon);
    TextView textView2 = rowView.findViewById(R.id.count);
    ImageView imageView2 = rowView.findViewById(R.id.favorite);

    View rowView2 = inflater.inflate(R.layout.premium_listcell2, null, true);
    TextView textView3 = rowView2.findViewById(R.id.text);
    ImageView imageView3 = rowView2.findViewById(R.id.icon);
    TextView textView4 = rowView2.findViewById(R.id.observation);
    ImageView imageView4 = rowView2.findViewById(R.id.favorite);

    try {
      // category mode: one row per category with its item count
      if (modo) {
        app = (application) activity.getApplication();
        String category = items.get(position).getString("category");
        // getString coerces a numeric value to text, so "count" may hold a number or a string.
        textView2.setText(items.get(position).getString("count"));
        imageView2.setVisibility(View.GONE);

        // An unknown category keeps the layout's default text and icon but still shows the count.
        if (category.equals("bank")) {
          textView1.setText(R.string.bank);
          imageView1.setImageResource(R.drawable.bank);
        } else if (category.equals("gov")) {
          textView1.setText(R.string.gov);
          imageView1.setImageResource(R.drawable.govicon);
        } else if (category.equals("market")) {
          textView1.setText(R.string.market);
          imageView1.setImageResource(R.drawable.marketicon);
        } else if (category.equals("travel")) {
          textView1.setText(R.string.travel);
          imageView1.setImageResource(R.drawable.travelicon);
        } else if (category.equals("document")) {
          textView1.setText(R.string.doc);
          imageView1.setImageResource(R.drawable.id);
        } else if (category.equals("internet")) {
          textView1.setText(R.string.internet);
          imageView1.setImageResource(R.drawable.interneticon);
        } else if (category.equals("website")) {
          textView1.setText(R.string.website);
          imageView1.setImageResource(R.drawable.websiteapp);
        } else if (category.equals("access")) {
          textView1.setText(R.string.access);
          imageView1.setImageResource(R.drawable.door);
        } else if (category.equals("magazine")) {
          textView1.setText(R.string.magazine);
          imageView1.setImageResource(R.drawable.magazineicon);
        } else if (category.equals("other")) {
          textView1.setText(R.string.other);
          imageView1.setImageResource(R.drawable.lock2);
        } else if (category.equals("notes")) {
          textView1.setText(R.string.notes);
          imageView1.setImageResource(R.drawable.note);
        } else if (category.equals("pix")) {
          textView1.setText(R.string.pixs);
          imageView1.setImageResource(R.drawable.pix);
        } else if (category.equals("favorite")) {
          textView1.setText(R.string.favorites);
          imageView1.setImageResource(R.drawable.favorites);
        }

        return rowView;
      } else {
        // items with an observation or a share description use the two-line layout
        if (!items.get(position).isNull("observation") && items.get(position).getString("observation").length() > 0 || !items.get(position).isNull("sharedDesc")) {
          app = (application) activity.getApplication();
          // The favorite star shows only for entries that have a non-null favorite and no
          // sharedDesc.
          if (!items.get(position).isNull("favorite") && items.get(position).isNull("sharedDesc")) {
            imageView4.setVisibility(View.VISIBLE);
          } else {
            imageView4.setVisibility(View.GONE);
          }
          textView3.setText(items.get(position).getString("name"));
          // When sharedDesc is present, it replaces the observation on the second line.
          textView4.setText(items.get(position).isNull("sharedDesc") ? items.get(position).getString("observation") : items.get(position).getString("sharedDesc"));
          // With no "type" key, the icon comes from the service info for the name. "pix" gets the
          // pix icon, and any other type gets the note icon.
          if (items.get(position).isNull("type")) {
            imageView3.setImageResource(app.getServiceInfo(items.get(position).getString("name")).getInt("image"));
          } else {
            if (items.get(position).getString("type").equals("pix")) {
              imageView3.setImageResource(R.drawable.pix);
            } else {
              imageView3.setImageResource(R.drawable.note);
            }
          }
          return rowView2;
        } else {
          app = (application) activity.getApplication();
          textView1.setText(items.get(position).getString("name"));
          if (items.get(position).isNull("type")) {
            imageView1.setImageResource(app.getServiceInfo(items.get(position).getString("name")).getInt("image"));
          } else {
            if (items.get(position).getString("type").equals("pix")) {
              imageView1.setImageResource(R.drawable.pix);
            } else {
              imageView1.setImageResource(R.drawable.note);
            }
          }
          if (!items.get(position).isNull("favorite") && items.get(position).isNull("sharedDesc")) {
            imageView2.setVisibility(View.VISIBLE);
          } else {
            imageView2.setVisibility(View.GONE);
          }
          return rowView;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return rowView;
  }
}
