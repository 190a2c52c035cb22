/*
 * Spinner adapter over a text-array resource that, for accounts starting with VENDOR but not
 * containing VENDOR@VENDOR, disables the third entry and shows it grey in the drop-down. For every
 * other account all entries stay enabled and the drop-down backgrounds are left as the layout
 * gives them.
 */
package eu.evmenia.videophone;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public final class RestrictedSpinnerAdapter extends ArrayAdapter<CharSequence> {

    private RestrictedSpinnerAdapter(Context context, CharSequence[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
    }

    /**
     * The only way to build the adapter, since the constructor is private; items come straight
     * from the resource array.
     */
    public static RestrictedSpinnerAdapter fromTextArray(Context context, int arrayId) {
        CharSequence[] items = context.getResources().getTextArray(arrayId);
        return new RestrictedSpinnerAdapter(context, items);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position instead of treating all as
        // selectable.
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Position 2 is the third entry; for VENDOR@VENDOR accounts it stays enabled.
        if (VPMainActivity.getAccount().startsWith("VENDOR") && !VPMainActivity.getAccount().contains("VENDOR@VENDOR") && position == 2) {
            return false;
        }
        return true;
    }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    View mView = super.getDropDownView(position, convertView, parent);
      // Drop-down rows are recycled, so each of positions 0 to 3 gets its background set every
      // time; a view once grey would otherwise show grey on another row.
      if (VPMainActivity.getAccount().startsWith("VENDOR") && !VPMainActivity.getAccount().contains("VENDOR@VENDOR")) {
          switch (position) {
          case 0:
              mView.setBackgroundColor(Color.WHITE);
              break;
          case 1:
              mView.setBackgroundColor(Color.WHITE);
              break;
          case 2:
              mView.setBackgroundColor(Color.LTGRAY);
              break;
          case 3:
              mView.setBackgroundColor(Color.WHITE);
              break;
          }
      }
    return mView;
  }
}
