/*
 * Stores and reads per-unit settings for numbered external units in the app's default
 * SharedPreferences. Every key is a field prefix plus the 1-based unit number, so index 0 maps to
 * keys ending in _1, such as TYPE_EXT_UNIT_1. putUnitField picks the prefix from a numeric field
 * code and commits. Each getter rebuilds the same key and supplies its own default when the key is
 * absent.
 */
package eu.evmenia.videophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

public final class ExtUnitPrefs {
  /**
   * Default preferences of the context given to the constructor; every key written and read here
   * lives in this one shared store.
   */
  SharedPreferences prefs;

  public ExtUnitPrefs(Context ctx) {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
  }

  /**
   * Field codes 0 to 10 and 13 to 19 each select one key prefix; any other code puts nothing, yet
   * commit still runs and leaves the store unchanged. The value is stored as given, so getters
   * that trim return it trimmed while the stored string keeps its spaces.
   */
  public final void putUnitField(int field, int unitNum, String value) {
    SharedPreferences.Editor e = prefs.edit();
    switch (field) {
    case 0:
      e.putString("TYPE_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 1:
      e.putString("ID_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 2:
      e.putString("CAM_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 3:
      e.putString("DTMFA_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 4:
      e.putString("DTMFH_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 5:
      e.putString("DTMF1_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 6:
      e.putString("DTMF2_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 7:
      e.putString("NAME_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 8:
      e.putString("RING_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 9:
      e.putString("QDIAL_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 10:
      e.putString("CAM2_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 13:
      e.putString("CAMTYPE_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 14:
      e.putString("CAM2TYPE_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 15:
      e.putString("CAMUSER_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 16:
      e.putString("CAMPASS_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 17:
      e.putString("CAM2USER_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 18:
      e.putString("CAM2PASS_EXT_UNIT_" + (unitNum + 1), value);
      break;
    case 19:
      e.putString("AUTOHANGUP_EXT_UNIT_" + (unitNum + 1), value);
      break;
    }
    // commit writes synchronously on the calling thread, so a getter called right after sees the
    // new value.
    e.commit();
  }

  public final String getType(int pos) {
    return prefs.getString("TYPE_EXT_UNIT_" + (pos + 1), "0");
  }

  public final String getId(int pos) {
    // With no stored ID the default is 900 plus the 1-based unit number, so pos 2 gives 903;
    // stored values are trimmed before they are returned.
    return prefs.getString("ID_EXT_UNIT_" + (pos + 1), String.valueOf(900 + pos + 1)).trim();
  }

  public final String getName(int pos) {
    return prefs.getString("NAME_EXT_UNIT_" + (pos + 1), "").trim();
  }

  public final String getRingtone(int pos) {
    return prefs.getString("RING_EXT_UNIT_" + (pos + 1), "");
  }

  public final boolean isQuickDial(int pos) {
    // Only the exact stored text yes counts as enabled; a missing key gives the empty default and
    // so false.
    return prefs.getString("QDIAL_EXT_UNIT_" + (pos + 1), "").contentEquals("yes");
  }

  public final String getCamId(int pos) {
    return prefs.getString("CAM_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getCam2Id(int pos) {
    return prefs.getString("CAM2_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getCamType(int pos) {
    return prefs.getString("CAMTYPE_EXT_UNIT_" + (pos + 1), "0");
  }

  public final void setCamType(int pos, String value) {
    prefs.edit().putString("CAMTYPE_EXT_UNIT_" + (pos + 1), value).commit();
  }

  public final String getCam2Type(int pos) {
    return prefs.getString("CAM2TYPE_EXT_UNIT_" + (pos + 1), "0");
  }

  public final String getCamUser(int pos) {
    return prefs.getString("CAMUSER_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getCamPass(int pos) {
    return prefs.getString("CAMPASS_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getCam2User(int pos) {
    return prefs.getString("CAM2USER_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getCam2Pass(int pos) {
    return prefs.getString("CAM2PASS_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getDtmfAccept(int pos) {
    return prefs.getString("DTMFA_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getDtmfHangup(int pos) {
    return prefs.getString("DTMFH_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getDtmf1(int pos) {
    return prefs.getString("DTMF1_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getDtmf2(int pos) {
    return prefs.getString("DTMF2_EXT_UNIT_" + (pos + 1), "");
  }

  public final String getString(String key) {
    return prefs.getString(key, "0");
  }

  public final String getStringOrRingtone(String key) {
    // Unlike getString, a missing key falls back to the system default ringtone URI as text rather
    // than 0.
    return prefs.getString(key, Settings.System.DEFAULT_RINGTONE_URI.toString());
  }

  public final String getAutoHangup(int pos) {
    return prefs.getString("AUTOHANGUP_EXT_UNIT_" + (pos + 1), "0");
  }
}
