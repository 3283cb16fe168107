// Stand-in for the tooltip library (com.tooltip) that list uses for its hints: a plain popup with
// the text, shown next to the anchor view (or the menu item's action view) once that view is on
// screen, with a click callback.
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds a padded text popup on a rounded background and posts its display to the anchor's message
 * queue; unlike the tooltip library, this stub draws no arrow.
 */
public final class Tooltip {
    private final View anchor;
    private final int gravity;
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        TextView text = new TextView(anchor.getContext());
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        int padding = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        text.setBackground(background);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final OnClickListener listener = builder.onClickListener;
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(Tooltip.this);
                }
            }
        });
    }

    // Runs once the anchor is attached to a window (at once when it already is).
    private void showWhenAttached() {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null || popup.isShowing()) {
                    return;
                }
                View content = popup.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
                // Any gravity other than TOP puts the popup below the anchor, centred
                // horizontally; the tooltip library also places it at the start, end, left or
                // right of the anchor.
                if (gravity == Gravity.TOP) {
                    popup.showAsDropDown(anchor, x, -(anchor.getHeight() + content.getMeasuredHeight()));
                } else {
                    popup.showAsDropDown(anchor, x, 0);
                }
            }
        });
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static final class Builder {
        private final View anchor;
        private int gravity = Gravity.BOTTOM;
        private float cornerRadius;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private CharSequence text = "";
        private OnClickListener onClickListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder(MenuItem anchor) {
            this(anchor.getActionView());
        }

        public Builder setCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.showWhenAttached();
            return tooltip;
        }
    }
}
