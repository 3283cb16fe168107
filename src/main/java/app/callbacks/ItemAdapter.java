/*
 * Builds list rows for three screens from JSONObject items, picking the layout family by the
 * viewType fixed at construction. 0 renders password-alert rows with a strength or breach badge,
 * and 1 renders saved entries, notes and a footer. Any other value renders settings rows, a
 * version footer or a spacer. Each call inflates fresh views and reads fields from the item at
 * position. Icons come either from a per-service lookup on the application class or from fixed
 * drawables. JSON errors are printed, and the partly filled view is still returned.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemAdapter extends ArrayAdapter {
    /**
     * Chooses the branch in getView: 0 for alerts, 1 for the entry list, anything else for
     * settings.
     */
    public final int viewType;
    public final List items;
    public final Activity activity;
    /**
     * Reassigned from the activity on each getView call; the settings branch reads its version
     * label through it.
     */
    public application app;

    public ItemAdapter(Activity activity,ArrayList items, final int viewType) {
        super(activity, R.layout.listcell ,items);

        this.viewType = viewType;

        this.activity = activity;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            case 0: {
                View cell = this.activity.getLayoutInflater().inflate(R.layout.alertscell, (ViewGroup)null, true);

                TextView nameView = (TextView)cell.findViewById(R.id.text);
                ImageView iconView = (ImageView)cell.findViewById(R.id.icon);
                TextView counterView = (TextView)cell.findViewById(R.id.item_counter);
                TextView counterBackground = (TextView)cell.findViewById(R.id.back_counter);

                try {
                    app = (application) this.activity.getApplication();
                    nameView.setText(((JSONObject)this.items.get(position)).getString("name"));
                    String name = ((JSONObject)this.items.get(position)).getString("name");
                    // The icon id comes from the service entry looked up by the item's name, read
                    // from that entry's image field.
                    iconView.setImageResource(application.getServiceInfo(name).getInt("image"));
                    String strength = ((JSONObject)this.items.get(position)).getString("strength");
                    Drawable badge;
                    // Strength codes map to a label and a badge color. 3weak, 1weakreused and
                    // breaches_one get the plain badge. 4reasonable, 2reasonablereused and 5reused
                    // get the yellow one, and breaches_noone gets the green one.
                    if (strength.equals("3weak")) {
                        counterView.setText(R.string.weak);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval);
                    } else if (strength.equals("4reasonable")) {
                        counterView.setText(R.string.reasonable);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval_yellow);
                    } else if (strength.equals("1weakreused")) {
                        counterView.setText(R.string.weakreused);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval);
                    } else if (strength.equals("2reasonablereused")) {
                        counterView.setText(R.string.reasonablereused);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval_yellow);
                    } else if (strength.equals("5reused")) {
                        counterView.setText(R.string.repeated);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval_yellow);
                    } else if (strength.equals("breaches_noone")) {
                        counterView.setText(R.string.breaches_noone);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval_green);
                    } else if (strength.equals("breaches_one")) {
                        counterView.setText(R.string.breaches_one);
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval);
                    } else if (strength.equals("breaches_more")) {
                        // For several breaches the count comes from breachesnumber; for example, 3
                        // yields "3 " followed by the breaches_more string.
                        counterView.setText(((JSONObject)this.items.get(position)).getString("breachesnumber") + " "
                                + this.activity.getString(R.string.breaches_more));
                        badge = ContextCompat.getDrawable(this.activity, R.drawable.badge_oval);
                    } else {
                        // An unrecognised strength returns the row with name and icon set but the
                        // counter left as inflated, with no badge.
                        return cell;
                    }
                    counterBackground.setBackground(badge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return cell;
            }
            case 1: {
                LayoutInflater inflater = this.activity.getLayoutInflater();
                View cell = inflater.inflate(R.layout.listcell, (ViewGroup)null, true);
                TextView nameView = (TextView)cell.findViewById(R.id.text);
                ImageView iconView = (ImageView)cell.findViewById(R.id.icon);
                // All three candidate layouts are inflated up front, and only the one matching the
                // item is returned.
                View noteCell = inflater.inflate(R.layout.listcell2, (ViewGroup)null, true);
                TextView noteNameView = (TextView)noteCell.findViewById(R.id.text);
                ImageView noteIconView = (ImageView)noteCell.findViewById(R.id.icon);
                TextView observationView = (TextView)noteCell.findViewById(R.id.observation);
                View footerCell = inflater.inflate(R.layout.footer_list, (ViewGroup)null, true);
                TextView footerView = (TextView)footerCell.findViewById(R.id.footer);
                Button premiumButton = (Button)footerCell.findViewById(R.id.premium);

                try {
                    // Items with a footer key become the footer row. getBoolean throws when
                    // uncomplete is absent, which falls to the catch and returns the plain row
                    // instead, so footer items need that key.
                    if (!((JSONObject)this.items.get(position)).isNull("footer")) {
                        footerView.setText(((JSONObject)this.items.get(position)).getString("footer"));
                        if (((JSONObject)this.items.get(position)).getBoolean("uncomplete")) {
                            // An incomplete setup turns the premium button red and relabels it as
                            // a configuration alert.
                            premiumButton.setBackground(this.activity.getResources().getDrawable(R.drawable.buttonred));
                            premiumButton.setText(R.string.configuration_alert);
                        }

                        return footerCell;
                    }
                    // Only a present and non-empty observation selects the two-line note layout.
                    if (!((JSONObject)this.items.get(position)).isNull("observation")
                            && ((JSONObject)this.items.get(position)).getString("observation").length() != 0) {
                        app = (application) this.activity.getApplication();
                        noteNameView.setText(((JSONObject)this.items.get(position)).getString("name"));
                        observationView.setText(((JSONObject)this.items.get(position)).getString("observation"));
                        String name;
                        // Icon rule, shared with the plain row below: no type uses the service
                        // icon for the name, and type pix uses the pix drawable. Any other
                        // non-empty type uses the note drawable, and an empty type falls back to
                        // the service icon.
                        if (((JSONObject)this.items.get(position)).isNull("type")) {
                            name = ((JSONObject)this.items.get(position)).getString("name");
                        } else {
                            if (((JSONObject)this.items.get(position)).getString("type").length() != 0) {
                                if (((JSONObject)this.items.get(position)).getString("type").equals("pix")) {
                                    noteIconView.setImageResource(R.drawable.pix);
                                    return noteCell;
                                }
                                noteIconView.setImageResource(R.drawable.note);
                                return noteCell;
                            }
                            name = ((JSONObject)this.items.get(position)).getString("name");
                        }
                        noteIconView.setImageResource(application.getServiceInfo(name).getInt("image"));
                        return noteCell;
                    }
                    // Items with neither a footer nor an observation use the single-line row.
                    app = (application) this.activity.getApplication();
                    nameView.setText(((JSONObject)this.items.get(position)).getString("name"));
                    if (((JSONObject)this.items.get(position)).isNull("type")) {
                        String name = ((JSONObject)this.items.get(position)).getString("name");
                        iconView.setImageResource(application.getServiceInfo(name).getInt("image"));
                    } else if (((JSONObject)this.items.get(position)).getString("type").length() != 0) {
                        if (((JSONObject)this.items.get(position)).getString("type").equals("pix")) {
                            iconView.setImageResource(R.drawable.pix);
                        } else {
                            iconView.setImageResource(R.drawable.note);
                        }
                    } else {
                        String name = ((JSONObject)this.items.get(position)).getString("name");
                        iconView.setImageResource(application.getServiceInfo(name).getInt("image"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return cell;
            }
            default: {
                LayoutInflater inflater = this.activity.getLayoutInflater();
                View cell = inflater.inflate(R.layout.premium_settingscell, (ViewGroup)null, true);
                TextView nameView = (TextView)cell.findViewById(R.id.text);
                ImageView iconView = (ImageView)cell.findViewById(R.id.icon);
                TextView countView = (TextView)cell.findViewById(R.id.count);
                TextView counterBackground = (TextView)cell.findViewById(R.id.back_counter);
                TextView counterView = (TextView)cell.findViewById(R.id.item_counter);
                View footerCell = inflater.inflate(R.layout.footer, (ViewGroup)null, true);
                TextView footerView = (TextView)footerCell.findViewById(R.id.footer);
                View spaceCell = inflater.inflate(R.layout.space, (ViewGroup)null, true);

                try {
                    app = (application) this.activity.getApplication();
                    // Rows named footer or space are placeholders: footer shows the version label
                    // followed by the fixed version number, and space returns an empty spacer.
                    if (((JSONObject)this.items.get(position)).getString("name").equals("footer")) {
                        footerView.setText(this.app.getString(R.string.version) + " 6.7.2");
                        return footerCell;
                    }
                    if (((JSONObject)this.items.get(position)).getString("name").equals("space")) {
                        return spaceCell;
                    }
                    nameView.setText(((JSONObject)this.items.get(position)).getString("name"));
                    // Unlike the other branches, image here is already a drawable resource id
                    // stored in the item itself.
                    iconView.setImageResource(((JSONObject)this.items.get(position)).getInt("image"));
                    if (((JSONObject)this.items.get(position)).isNull("count")) {
                        // Without a count, the badge and counter are made invisible; they keep
                        // their space in the layout instead of collapsing.
                        counterBackground.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                    } else {
                        counterView.setText(((JSONObject)this.items.get(position)).getString("count"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return cell;
            }
        }
    }
}
