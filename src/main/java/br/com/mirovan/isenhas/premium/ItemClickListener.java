/*
 * Row-click handler whose callback is empty, so taps on any list it is attached to have no effect.
 */
package br.com.mirovan.isenhas.premium;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }
}
