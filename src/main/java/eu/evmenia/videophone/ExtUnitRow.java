/*
 * Builds one editable row for an external unit in a settings list. The constructor only keeps the
 * values to show; bind inflates the two-camera row layout into this view, looks up its widgets and
 * fills them, so the public widget fields stay null until bind has run. The intercom type picks a
 * fixed set of DTMF codes through applyPreset, and only the custom type shows the four code fields
 * with the values the row was built with.
 */
package eu.evmenia.videophone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public final class ExtUnitRow extends LinearLayout {
  public CheckBox dialPref;
  private TextView titleView;
  private TextView acceptTitle;
  private TextView hangupTitle;
  private TextView dtmf1Title;
  private TextView dtmf2Title;
  public EditText idPref;
  public EditText namePref;
  public EditText ringPref;
  public EditText dtmf1Pref;
  public EditText dtmf2Pref;
  public EditText acceptPref;
  public EditText hangupPref;
  public EditText autoHangupPref;
  public Button camButton;
  public Spinner typeSpinner;
  private Ringtone ringtone;
  /**
   * 0-based row index set by bind; the title shows it plus one.
   */
  private int position;
  private String dtmf1;
  private String dtmf2;
  private String ring;
  private String id;
  private String name;
  private String accept;
  private String hangup;
  private String autoHangup = null;
  private int type;
  private boolean dial;

  /**
   * Values are held unchanged until bind; ring must not be null, since bind calls contentEquals on
   * it.
   */
  public ExtUnitRow(Context ctx, int type, String id, String accept,
      String hangup, String dtmf1, String dtmf2, String name, String ring,
      boolean dial, String autoHangup) {
    super(ctx);
    autoHangupPref = null;
    this.id = id;
    this.dtmf1 = dtmf1;
    this.dtmf2 = dtmf2;
    this.type = type;
    this.accept = accept;
    this.hangup = hangup;
    this.name = name;
    this.ring = ring;
    this.dial = dial;
    this.autoHangup = autoHangup;
  }

  public final void bind(LayoutInflater inflater, int pos) {
    position = pos;
    // Even rows get a dark grey background and odd rows black, so adjacent rows alternate; inflate
    // with attach set to true returns this row, which takes the color.
    if (pos % 2 == 0) {
      inflater.inflate(R.layout.extunits_row_2cams, this, true)
          .setBackgroundColor(0xFF444444);
    }
    else {
      inflater.inflate(R.layout.extunits_row_2cams, this, true)
          .setBackgroundColor(Color.BLACK);
    }
    titleView = (TextView) findViewById(R.id.ext_title);
    acceptTitle = (TextView) findViewById(R.id.extaccept_title);
    hangupTitle = (TextView) findViewById(R.id.exthangup_title);
    dtmf1Title = (TextView) findViewById(R.id.extdtmf1_title);
    dtmf2Title = (TextView) findViewById(R.id.extdtmf2_title);
    idPref = (EditText) findViewById(R.id.cam1userPref);
    dtmf1Pref = (EditText) findViewById(R.id.extdtmf1Pref);
    dtmf2Pref = (EditText) findViewById(R.id.extdtmf2Pref);
    acceptPref = (EditText) findViewById(R.id.extacceptPref);
    hangupPref = (EditText) findViewById(R.id.exthangupPref);
    namePref = (EditText) findViewById(R.id.cam1passPref);
    ringPref = (EditText) findViewById(R.id.extringPref);
    dialPref = (CheckBox) findViewById(R.id.extdialPref);
    typeSpinner = (Spinner) findViewById(R.id.exttypePref);
    camButton = (Button) findViewById(R.id.cambtn);
    autoHangupPref = (EditText) findViewById(R.id.extautoHangupPref);
    // The spinner entries come from the intercom_types array, so type must be a valid index into
    // it for setSelection below.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        getContext(), R.array.intercom_types,
        android.R.layout.simple_spinner_item);
    adapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    typeSpinner.setAdapter(adapter);
    titleView.setText(getResources().getString(R.string.extx_title) + " "
        + (position + 1));
    idPref.setText(id);
    namePref.setText(name);
    // An empty ring shows the default-ringtone label. Otherwise the title is looked up from the
    // stored URI, which is shown itself when no ringtone is found there.
    if (ring.contentEquals("")) {
      ringPref.setText(getContext().getString(R.string.defring));
    }
    else {
      ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(ring));
      ringPref.setText(ringtone == null ? ring : ringtone.getTitle(getContext()));
    }
    // The ring field only displays a title and is not focusable, so the user cannot type into it.
    ringPref.setFocusable(false);
    dialPref.setChecked(dial);
    typeSpinner.setSelection(type);
    autoHangupPref.setText(autoHangup);
    // predefined DTMF codes per intercom type; only the custom type shows the fields
    switch (type) {
    case 0:
    case 1:
    case 2:
      applyPreset(View.GONE, "x", "x", "2", "x");
      break;
    case 3:
      applyPreset(View.GONE, "1", "90", "99", "x");
      break;
    case 4:
      applyPreset(View.GONE, "0", "0", "#0", "x");
      break;
    case 5:
      applyPreset(View.GONE, "7", "9", "7", "8");
      break;
    case 6:
      applyPreset(View.GONE, "x", "x", "1#", "3#");
      break;
    case 7:
      applyPreset(View.GONE, "1", "x", "*9", "x");
      break;
    case 8:
      applyPreset(View.GONE, "1", "#0", "#61", "x");
      break;
    case 9:
      applyPreset(View.GONE, "1", "9", "2", "3");
      break;
    case 10:
      applyPreset(View.GONE, "x", "x", "00*", "11*");
      break;
    case 11:
      applyPreset(View.GONE, "x", "x", "#", "x");
      break;
    case 12:
      applyPreset(View.GONE, "7", "9", "7", "8");
      break;
    case 13:
      applyPreset(View.GONE, "x", "9", "7", "8");
      break;
    case 14:
      applyPreset(View.GONE, "x", "x", "7", "8");
      break;
    case 15:
      applyPreset(View.VISIBLE, accept, hangup, dtmf1, dtmf2);
      break;
    }
  }

  /**
   * Applies one visibility to all four code fields and their titles and writes the four codes into
   * the fields; the text is set even when the fields are hidden, so code reading the EditTexts
   * afterwards gets the preset values.
   */
  private void applyPreset(int widgetVisibility, String accept, String hangup,
      String dtmf1, String dtmf2) {
    acceptPref.setVisibility(widgetVisibility);
    acceptPref.setText(accept);
    hangupPref.setVisibility(widgetVisibility);
    hangupPref.setText(hangup);
    dtmf1Pref.setVisibility(widgetVisibility);
    dtmf1Pref.setText(dtmf1);
    dtmf2Pref.setVisibility(widgetVisibility);
    dtmf2Pref.setText(dtmf2);
    acceptTitle.setVisibility(widgetVisibility);
    hangupTitle.setVisibility(widgetVisibility);
    dtmf1Title.setVisibility(widgetVisibility);
    dtmf2Title.setVisibility(widgetVisibility);
  }
}
