package eu.evmenia.videophone;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Camera 2's type spinner, as StreamTypeSpinnerListener with camera 2's titles.
 */
final class Camera2StreamTypeListener extends StreamTypeSpinnerListener {
    Camera2StreamTypeListener(Activity activity, TextView title, EditText url, TextView urlPrefix) {
        super(activity, title, urlPrefix, R.array.cam2_titles);
    }
}
