/*
 * Stores and reads per-unit settings for numbered internal units in the default SharedPreferences,
 * using keys made of a field prefix and the 1-based unit number, such as ID_INT_UNIT_1 for index
 * 0. putUnitField maps field codes 0 to 4 to prefixes and commits; other codes commit without a
 * change.
 */
package eu.evmenia.videophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class IntUnitPrefs {
  SharedPreferences prefs;

  public IntUnitPrefs(Context ctx) {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
  }

  public final void putUnitField(int field, int unitNum, String value) {
    SharedPreferences.Editor e = prefs.edit();
    switch (field) {
    case 0:
      e.putString("ID_INT_UNIT_" + (unitNum + 1), value);
      break;
    case 1:
      e.putString("PIC_INT_UNIT_" + (unitNum + 1), value);
      break;
    case 2:
      e.putString("NAME_INT_UNIT_" + (unitNum + 1), value);
      break;
    case 3:
      e.putString("RING_INT_UNIT_" + (unitNum + 1), value);
      break;
    case 4:
      e.putString("QDIAL_INT_UNIT_" + (unitNum + 1), value);
      break;
    }
    e.commit();
  }

  public final String getId(int pos) {
    // A missing ID defaults to 100 plus the 1-based number, so pos 0 gives 101; the result is
    // trimmed.
    return prefs.getString("ID_INT_UNIT_" + (pos + 1), String.valueOf(100 + pos + 1)).trim();
  }

  public final String getName(int pos) {
    return prefs.getString("NAME_INT_UNIT_" + (pos + 1), "").trim();
  }

  public final String getRing(int pos) {
    return prefs.getString("RING_INT_UNIT_" + (pos + 1), "");
  }

  public final boolean isQuickDial(int pos) {
    return prefs.getString("QDIAL_INT_UNIT_" + (pos + 1), "").contentEquals("yes");
  }

  public final String getPic(int pos) {
    return prefs.getString("PIC_INT_UNIT_" + (pos + 1), "");
  }
}
