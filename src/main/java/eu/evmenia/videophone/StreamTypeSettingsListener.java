package eu.evmenia.videophone;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

final class StreamTypeSettingsListener implements AdapterView.OnItemSelectedListener {
    final Activity activity;
    private final TextView title;
    private final TextView urlPrefix;

    StreamTypeSettingsListener(Activity activity, TextView title, EditText url, TextView urlPrefix) {
        super();
        this.activity = activity;
        this.title = title;
        this.urlPrefix = urlPrefix;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // camera 2: RTSP URLs carry their own scheme, the other types are stored without the http prefix
        switch (position) {
            case 0:
                this.title.setText(R.string.cam2_title_mjpeg);
                break;
            case 1:
                this.title.setText(R.string.cam2_title_jpeg);
                break;
            case 2:
                this.title.setText(R.string.cam2_title_rtsp);
                this.urlPrefix.setText("");
                return;
        }
        this.urlPrefix.setText(this.activity.getString(R.string.url_prefix));
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {}
}
