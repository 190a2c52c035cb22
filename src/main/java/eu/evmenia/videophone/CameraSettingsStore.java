/*
 * Reads and writes per-unit camera settings in the default shared preferences, with keys made of a
 * setting name plus a one-based unit number. setCameraSetting maps a numeric id to a key and
 * commits at once; the getters read the same keys back, giving "0" for a missing camera type and
 * an empty string for every other missing value.
 */
package eu.evmenia.videophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class CameraSettingsStore {

    /**
     * The context's default preferences file; a new store on the same context sees the same
     * values.
     */
    SharedPreferences prefs;

    public CameraSettingsStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // internal ids: 0 = camType, 1 = camURL, 2 = camUser, 3 = camPass, 4-7 = the same for the second camera

    public final void setCameraSetting(int settingId, int index, String value) {
        // A fresh editor on each call, so each setting is written and committed on its own.
        SharedPreferences.Editor editor = this.prefs.edit();
        switch (settingId) {
            case 0:
                // Keys use index+1, so index 0 is stored under CAMTYPE_DI_1 and read back by
                // getCamType(0).
                editor.putString("CAMTYPE_DI_" + (index+1), value);
                break;
            case 1:
                editor.putString("CAMURL_DI_" + (index+1), value);
                break;
            case 2:
                editor.putString("CAMUSER_DI_" + (index+1), value);
                break;
            case 3:
                editor.putString("CAMPASS_DI_" + (index+1), value);
                break;
            case 4:
                editor.putString("CAM2TYPE_DI_" + (index+1), value);
                break;
            case 5:
                editor.putString("CAM2URL_DI_" + (index+1), value);
                break;
            case 6:
                editor.putString("CAM2USER_DI_" + (index+1), value);
                break;
            case 7:
                editor.putString("CAM2PASS_DI_" + (index+1), value);
                break;
        }
        // commit writes synchronously; an id outside 0 to 7 matches no case, so an empty edit is
        // committed.
        editor.commit();
    }

    public final String getCamType(int index) {
        // A missing type reads as "0", matching the spinner's first entry being saved as "0"
        // elsewhere.
        return this.prefs.getString("CAMTYPE_DI_" + (index+1), "0");
    }

    public final String getCamUrl(int index) {
        return this.prefs.getString("CAMURL_DI_" + (index+1), "");
    }

    public final String getCamUser(int index) {
        return this.prefs.getString("CAMUSER_DI_" + (index+1), "");
    }

    public final String getCamPass(int index) {
        return this.prefs.getString("CAMPASS_DI_" + (index+1), "");
    }

    public final String getCam2Type(int index) {
        return this.prefs.getString("CAM2TYPE_DI_" + (index+1), "0");
    }

    public final String getCam2Url(int index) {
        return this.prefs.getString("CAM2URL_DI_" + (index+1), "");
    }

    public final String getCam2User(int index) {
        return this.prefs.getString("CAM2USER_DI_" + (index+1), "");
    }

    public final String getCam2Pass(int index) {
        return this.prefs.getString("CAM2PASS_DI_" + (index+1), "");
    }
}
