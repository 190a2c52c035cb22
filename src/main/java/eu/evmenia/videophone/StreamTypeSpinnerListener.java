package eu.evmenia.videophone;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Camera 1's type spinner: the stream's title and URL prefix follow the type. RTSP URLs carry
 * their own scheme; the http types are stored without the prefix shown here.
 */
class StreamTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final Activity activity;
    private final TextView title;
    private final TextView urlPrefix;
    private final int titlesId;

    StreamTypeSpinnerListener(Activity activity, TextView title, EditText url, TextView urlPrefix) {
        this(activity, title, urlPrefix, R.array.cam1_titles);
    }

    StreamTypeSpinnerListener(Activity activity, TextView title, TextView urlPrefix, int titlesId) {
        super();
        this.activity = activity;
        this.title = title;
        this.urlPrefix = urlPrefix;
        this.titlesId = titlesId;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        this.title.setText(this.activity.getResources().getStringArray(this.titlesId)[position]);
        this.urlPrefix.setText(position == 2 ? "" : this.activity.getString(R.string.url_prefix));
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {}
}
