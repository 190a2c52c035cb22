/*
 * Builds one editable row for an internal unit: the constructor keeps the ID, picture, name, ring
 * and quick-dial values, and bind inflates the row layout into this view, finds its widgets and
 * fills them. The public widget fields are null until bind runs, and ringValue must not be null
 * because bind calls contentEquals on it.
 */
package eu.evmenia.videophone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public final class IntUnitRow extends LinearLayout {
  public EditText idField;
  public EditText picField;
  public EditText nameField;
  public EditText ringField;
  public CheckBox dialCheck;
  private TextView titleView;
  private int position;
  private String idValue;
  private String picValue;
  private String nameValue;
  private String ringValue;
  private boolean dialValue;
  private Ringtone ringtone;

  public IntUnitRow(Context ctx, String id, String pic, String name,
      String ring, boolean dial) {
    super(ctx);
    idValue = id;
    picValue = pic;
    nameValue = name;
    ringValue = ring;
    dialValue = dial;
  }

  public final void bind(LayoutInflater inflater, int pos) {
    position = pos;
    // Even positions get dark grey and odd ones black so rows alternate; inflate with attach true
    // returns this row, which takes the color.
    if (pos % 2 == 0) {
      inflater.inflate(R.layout.intunits_row, this, true).setBackgroundColor(
          0xFF444444);
    }
    else {
      inflater.inflate(R.layout.intunits_row, this, true).setBackgroundColor(
          Color.BLACK);
    }
    titleView = (TextView) findViewById(R.id.int_title);
    idField = (EditText) findViewById(R.id.intidPref);
    picField = (EditText) findViewById(R.id.intpicPref);
    nameField = (EditText) findViewById(R.id.intnamePref);
    ringField = (EditText) findViewById(R.id.intringPref);
    dialCheck = (CheckBox) findViewById(R.id.intdialPref);
    // The title is the label followed by the 1-based position, so pos 0 shows the label and 1.
    titleView.setText(getResources().getString(R.string.intx_title) + " "
        + (position + 1));
    idField.setText(idValue);
    picField.setText(picValue);
    nameField.setText(nameValue);
    // An empty ring shows the default-ringtone label. Otherwise the title comes from the stored
    // URI, which is shown itself when no ringtone is found there.
    if (ringValue.contentEquals("")) {
      ringField.setText(getContext().getString(R.string.defring));
    }
    else {
      ringtone = RingtoneManager.getRingtone(getContext(),
          Uri.parse(ringValue));
      ringField.setText(ringtone == null ? ringValue : ringtone.getTitle(getContext()));
    }
    // The ring and picture fields only display values and are made non-focusable so they cannot be
    // typed into directly.
    ringField.setFocusable(false);
    picField.setFocusable(false);
    dialCheck.setChecked(dialValue);
  }
}
