/*
 * Shows a dialog where the user picks a color with a wheel and saturation/value bars, preset
 * buttons or a hex field, then publishes the chosen color. showPicker stores the background mode
 * and starting color on a new fragment before showing it. onCreateView wires the bars and
 * listeners and applies the starting color. Wheel changes are copied into the hex field, and a
 * valid hex entry enables a button that moves the wheel. Selecting a color posts a NewColorEvent,
 * sends a local broadcast when the tag is "bg_color", and closes the dialog.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.fingerpaint.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.events.NewColorEvent;

public class PickerFragment extends DialogFragment {

  private ColorPicker mPicker;
  private SVBar mSvBar;
  private ValueBar mValueBar;
  private SaturationBar mSatBar;
  private EditText mColorText;
  private Button mTextColorButton;
  /**
   * Matches only "#" followed by exactly 6 or 3 hex digits, with no alpha, so "#FF0000" and "#f00"
   * pass but "#80FF0000" does not.
   */
  private Pattern mColorPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
  private View mRoot;
  /**
   * Opaque black unless setColor is called before the view is built, because onCreateView reads it
   * only once.
   */
  private int mInitColor = 0xff000000;
  public boolean mBgMode = false;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mRoot = inflater.inflate(R.layout.color_picker_lay, null);


    mPicker = (ColorPicker) mRoot.findViewById(R.id.picker);
    mValueBar = (ValueBar) mRoot.findViewById(R.id.valbar);
    mSvBar = (SVBar) mRoot.findViewById(R.id.svbar);
    mSatBar = (SaturationBar) mRoot.findViewById(R.id.satbar);

    mPicker.addSVBar(mSvBar);
    mPicker.addValueBar(mValueBar);
    mPicker.addSaturationBar(mSatBar);

    // The fragment tag doubles as the broadcast action. An empty tag falls back to a default
    // action, which is not "bg_color", so only the EventBus event goes out.
    mPicker.setOnColorSelectedListener(color -> {
      String intentAction =
          TextUtils.isEmpty(getTag()) ? "color_created_broadcast" : getTag();
      broadcastColor(mPicker.getColor(), intentAction);
      dismiss();
    });

    mPicker.setColor(mInitColor);

    mRoot.findViewById(R.id.white).setOnClickListener(view -> mPicker.setColor(0xffffffff));
    mRoot.findViewById(R.id.gray).setOnClickListener(
        view -> mPicker.setColor(getResources().getColor(com.lansatro.commons.R.color.dark_grey)));
    mRoot.findViewById(R.id.black).setOnClickListener(view -> mPicker.setColor(0xff000000));


    mColorText = (EditText) mRoot.findViewById(R.id.color_picker_hex);
    mTextColorButton = (Button) mRoot.findViewById(R.id.color_picker_hex_ok);
    mColorText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        Matcher m = mColorPattern.matcher(s.toString());
        // The apply button stays disabled until the text is a well-formed color, so the click
        // handler mostly sees valid input.
        mTextColorButton.setEnabled(m.matches());
      }
    });

    // update text view when color selected from picker
    mPicker.setOnColorChangedListener((color, style) -> {
      // Masks off alpha and zero-pads to six digits, e.g. 0xFF0000FF becomes "#0000FF".
      String res = "#" + String.format(Locale.getDefault(), "%06X", (0xFFFFFF & color));
      mColorText.setText(res);
    });

    mTextColorButton.setOnClickListener(view -> {
      try {
        String text = mColorText.getText().toString();
        // expand the short #RGB form, which Color.parseColor does not accept
        if (text.length() == 4 && text.charAt(0) == '#') {
          // For example, "#f0a" becomes "#ff00aa".
          text = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2)
              + text.charAt(3) + text.charAt(3);
        }
        int clr = Color.parseColor(text);
        mPicker.setColor(clr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    return mRoot;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // mBgMode has to be set before the dialog is created, as showPicker does.
    dialog.setTitle(mBgMode ? R.string.pick_bg_color : R.string.pick_brush_color);

    // Landscape phones get at least the full screen width and portrait phones the full screen
    // height. Other devices keep the default dialog size.
    if (EnvUtils.isLandPhone(getActivity())) {
      dialog.findViewById(android.R.id.content).setMinimumWidth(ScrProps.screenWidth);
    } else if (EnvUtils.isPortPhone(getActivity())) {
      dialog.findViewById(android.R.id.content).setMinimumHeight(ScrProps.screenHeight);
    }

    return dialog;
  }

  public void setColor(int color) {
    mInitColor = color;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  private static void broadcastColor(int clr, String intentAction) {
    EventBus.getDefault().post(new NewColorEvent(clr));

    // Every color goes to EventBus. Only the "bg_color" action is also sent as a local broadcast
    // carrying the color in the "color_created" extra.
    if ("bg_color".equals(intentAction)) {
      Intent intent = new Intent(intentAction);
      intent.putExtra("color_created", clr);
      LocalBroadcastManager.getInstance(StaticContextHolder.mCtx).sendBroadcast(intent);
    }
  }

  public static void showPicker(FragmentManager fm, String tag, int initColor,
      boolean bg) {
    // If a fragment with this tag is already attached, the call does nothing, which prevents
    // stacked duplicate dialogs.
    if (fm.findFragmentByTag(tag) == null) {
      // Create and show the dialog.
      PickerFragment newFragment = new PickerFragment();
      newFragment.mBgMode = bg;
      newFragment.setColor(initColor);
      newFragment.show(fm, tag);
    }
  }

}
