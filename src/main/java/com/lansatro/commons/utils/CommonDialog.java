/*
 * Builds two Material dialogs. The first is a single-line text prompt whose OK button is enabled
 * only while a caller-supplied checker accepts the input. The second is an exit confirmation that
 * finishes the activity and can be suppressed permanently through a preference flag. Callers learn
 * the outcome only through the callbacks, the finished activity or the stored preference, never
 * through a return value carrying the user's choice.
 */
package com.lansatro.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.commons.R;

public class CommonDialog {


    /**
     * @param checker must check the string and return either an error message, or an empty string if the input is OK
     * @param apply called with the entered name if it is a valid file name
     * */
    public static void askForInput2(
            final Context context,
            String caption,
            String text,
            final IInputChecker checker,
            final Predicate<String> apply){
        // The empty content view is reused as the error line for checker messages.
        // alwaysCallInputCallback makes onInput run on every text change, so the OK state tracks
        // validity live; the text argument prefills the field, and empty input is not allowed.
        new MaterialDialog.Builder(context)
        .title(caption)
        .content("")
        .inputType(InputType.TYPE_CLASS_TEXT)
        .alwaysCallInputCallback()
        .input(null, text, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                // A null or empty error string means the input is valid; any other string disables
                // OK and is shown under the field.
                String err = checker.check(input.toString());
                TextView errView = dialog.getContentView();
                if (TextUtils.isEmpty(err)) {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                    errView.setVisibility(View.INVISIBLE);
                } else {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                    errView.setVisibility(View.VISIBLE);
                    errView.setText(err);
                }
            }
        }).positiveText(android.R.string.ok)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Independent of the checker, the name must also pass FileUtils.isGoodFileName;
                // otherwise a toast is shown and apply is not called.
                String name = dialog.getInputEditText().getEditableText().toString();
                if (!FileUtils.isGoodFileName(name)){
                    Toast.makeText(context, context.getText(R.string.ill_filename), Toast.LENGTH_LONG).show();
                } else {
                    apply.apply(name);
                    // Only the accepted path hides the soft keyboard.
                    hideKeyboard(dialog.getInputEditText());
                }
            }
        })
        .show();
    }


    /**
     * Works through the given view's window token, which is null once the view is detached from
     * its window.
     */
    private static void hideKeyboard(View input){
        InputMethodManager imm = (InputMethodManager)input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * @param datatag preference key under which the "never ask again" choice is stored as a boolean
     * @return false if the user chose never to be asked again (no dialog is shown), true if the dialog was shown
     * */
    public static boolean askClosingConfirmation2(final Context context, String datatag){

        // Reads the app's default preferences; the flag is false until the checkbox has been
        // ticked at least once.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean dontAskAgain = settings.getBoolean(datatag, false);
        if (dontAskAgain){
            return false;
        }

        new MaterialDialog.Builder(context)
        .iconRes(android.R.drawable.stat_sys_warning)
        .title(R.string.closing)
        .positiveText(R.string.exit)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
            // context must actually be an Activity, or this cast fails when the exit button is
            // pressed.
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ((Activity) context).finish();
            }
        }).positiveColor(context.getResources().getColor(R.color.red))
        .negativeText(R.string.continue_exit)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).negativeColor(context.getResources().getColor(R.color.bright_blue))
        .checkBoxPromptRes(R.string.never_ask, false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is written at once with apply, so unticking restores asking; the
                // stored value takes effect the next time this method is called.
                settings.edit().putBoolean(datatag, isChecked).apply();
            }
        }).show();

        // True means only that the dialog was shown; whether the user exits is decided later in
        // the callbacks.
        return true;
    }



    /**
     * Validation hook for askForInput2, called with the current text on every change.
     */
    public  interface IInputChecker {
        /**
         * @return error message or "" (empty string) if input value is OK
         * */
        String check(String in);
    }

    /**
     * Receives the accepted text; its return type is void, so it cannot reject the value.
     */
    public interface Predicate<T> {
        void apply(T in);
    }

}
