/*
 * Builds the editor's save dialogs: a confirmation before overwriting, and a form whose fields
 * become a UiSaveConfig passed to a callback when Save is pressed. show inflates the layout,
 * prefills it from UnitMeta, shows the dialog, and only then attaches watchers that switch the
 * Save button on or off. The name watcher applies the name rules and then the pack rule; the pack
 * watcher runs its own pack rule and, where that passes, reruns the name watcher. The last
 * non-empty pack name is kept in default shared preferences, and a long press on the name field
 * puts it back.
 */
package ru.prinoto.stickman.editor2.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.network.SmartFilename;

public class SaveDialog {

    private static final String PREF_PACK_NAME = "savedialog.packname";

    /**
     * The title reads as the override question followed by the name and "?"; yes runs only from
     * the positive button and may be null, in which case confirming just closes the dialog.
     */
    public static void confirmOverride(Context ctx, String name, Runnable yes) {
        String title = String.format(Locale.getDefault(), "%s %s?", ctx.getString(R.string.override_ask), name);

        new MaterialDialog.Builder(ctx).positiveText(android.R.string.yes).title(title).backgroundColor(ctx.getResources().getColor(R.color.medium_grey)).contentColor(
                Color.WHITE).positiveColor(ctx.getResources().getColor(R.color.bright_green)).onPositive((dialog, which) -> {
                    if (yes != null) {
                        yes.run();
                    }
                }).canceledOnTouchOutside(false).show();
    }

    /**
     * Filled once in onPositive from the fields as they stand at click time; humanName is the
     * typed name, sysName the same text with spaces replaced.
     */
    public static class UiSaveConfig {
        public String humanName;
        public String sysName;
        public String packName;
        public String author;
        public boolean useOldSvgFormat;
        public boolean stripVector;
        public boolean kinematicDefault;
        /**
         * Passed through from show's slotNumber argument unchanged.
         */
        public int slotNumber;
    }

    public interface OnNameSelected {
        void onNameSelected(@Nonnull UiSaveConfig config);
    }

    /**
     * initialMeta must not be null, as its fields are read directly; isLib picks the name rule and
     * shows the advanced options.
     */
    public static void show(final Context ctx, final File initDir, final OnNameSelected cb, UnitMeta initialMeta, int slotNumber, boolean isLib) {

        View v = LayoutInflater.from(ctx).inflate(R.layout.save_dialog, null);
        final EditText editText = (EditText) v.findViewById(R.id.prompt_edit);
        final EditText author = (EditText) v.findViewById(R.id.prompt_author);
        final EditText pack = (EditText) v.findViewById(R.id.save_item_pack);
        final TextView warning = (TextView) v.findViewById(R.id.warning_save);
        final CheckBox kinematicDefault = (CheckBox) v.findViewById(R.id.save_item_default_kinematic);
        final CheckBox skipVector = (CheckBox) v.findViewById(R.id.save_item_skip_vector);
        final CheckBox oldSvg = (CheckBox) v.findViewById(R.id.save_item_old_svg_format);
        final Button suggestion = (Button) v.findViewById(R.id.save_item_name_suggestion);

        kinematicDefault.setChecked(initialMeta.kinematicDefault);
        author.setText(initialMeta.author);
        // Default name: a meta name "hero" gives "hero_copy"; an empty one gives "item_" plus the
        // current time in whole seconds, e.g. 5000 ms gives "item_5".
        String name = TextUtils.isEmpty(initialMeta.name) ? ("item_" + System.currentTimeMillis() / 1000) : (initialMeta.name + "_copy");
        editText.setText(name);
        pack.setText(initialMeta.pack);

        v.findViewById(R.id.save_item_advanced).setVisibility(isLib ? View.VISIBLE : View.GONE);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(ctx).customView(v, true).backgroundColor(ctx.getResources().getColor(R.color.medium_grey)).titleColor(
                Color.WHITE).contentColor(Color.WHITE).positiveColor(ctx.getResources().getColor(R.color.bright_green)).positiveText(R.string.save);

        final MaterialDialog materialDialog = dialogBuilder.onPositive((dialog, which) -> {
            String name1 = editText.getEditableText().toString();
            String author1 = author.getText().toString();
            String pack1 = pack.getText().toString();
            boolean useOldSvg = oldSvg.isChecked();
            boolean kDefault = kinematicDefault.isChecked();
            boolean stripVector1 = skipVector.isChecked();

            // Only spaces are replaced, e.g. "my hero" becomes "my‗hero" while humanName stays "my
            // hero".
            String sysName = name1.replace(' ', '‗');

            UiSaveConfig config = new UiSaveConfig();
            config.humanName = name1;
            config.sysName = sysName;
            config.author = author1;
            config.packName = pack1;
            config.stripVector = stripVector1;
            config.useOldSvgFormat = useOldSvg;
            config.kinematicDefault = kDefault;
            config.slotNumber = slotNumber;

            if (cb != null) {
                cb.onNameSelected(config);
            }

            // Saved after the callback returns, and only when non-empty, so clearing the pack
            // field keeps the earlier stored value for the long-press restore.
            String newPackName = pack.getText().toString();
            if (!TextUtils.isEmpty(newPackName)) {
                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(PREF_PACK_NAME, newPackName).apply();
            }
        }).canceledOnTouchOutside(false).show();

        // The listener is added after the dialog is shown, so the prefilled name is not validated
        // until the user edits it or the pack name.
        final TextWatcher nameCheck = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change recomputes the button state from the name alone, then the pack check
                // below can only switch it off, never on.
                MDButton ok = materialDialog.getActionButton(DialogAction.POSITIVE);
                String name = charSequence.toString();
                if (isLib) {
                    // Library names need one or more ASCII letters, digits or underscores:
                    // "hero_2" passes, "hero 2" or "" does not; the warning text is not touched on
                    // this path.
                    Pattern pattern = Pattern.compile("[a-zA-Z0-9_]+");
                    Matcher matcher = pattern.matcher(name);
                    ok.setEnabled((matcher.matches()));
                } else {
                    if (TextUtils.isEmpty(name)) {
                        warning.setVisibility(View.GONE);
                        ok.setEnabled(false);
                    } else if (!FileUtils.isGoodFileName(name)) {
                        warning.setVisibility(View.VISIBLE);
                        warning.setText(R.string.illegal_symbols);
                        ok.setEnabled(false);
                    } else {
                        ok.setEnabled(true);
                        // Non-library names are also blocked when "<name>.ati" already exists in
                        // initDir, e.g. "hero" with hero.ati present shows the file-exists
                        // warning.
                        File f = new File(initDir, name + ".ati");
                        if (f.exists()) {
                            warning.setVisibility(View.VISIBLE);
                            warning.setText(R.string.file_exists);
                            ok.setEnabled(false);
                        } else {
                            warning.setVisibility(View.GONE);
                        }
                    }
                }
                // Pack must be empty, "@" or two letter-only parts joined by one dot: "my.pack"
                // passes, "my.pack2" or "mypack" disables Save whatever the name check decided.
                String packStr = pack.getText().toString();
                // "@", the custom items' pack that UnitMeta prefills, stays good
                if (!TextUtils.isEmpty(packStr) && !"@".equals(packStr)
                        && !packStr.matches("[a-zA-Z]+\\.[a-zA-Z]+")) {
                    ok.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // Only the name field gets this watcher directly; pack edits reach it through the pack
        // watcher below.
        editText.addTextChangedListener(nameCheck);

        // Fills the pack field with the last saved pack name, or empty if none; setText fires the
        // pack watcher, so the button state is recomputed.
        editText.setOnLongClickListener((view) -> {
            String packName = PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_PACK_NAME, "");
            pack.setText(packName);
            return true;
        });

        // A good pack name turns Save on only where the name's own check does too.
        pack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String str = charSequence.toString();
                // Accepts an empty pack or letters.letters, e.g. "my.pack"; when the pack fails,
                // Save stays off and the name check is skipped.
                Pattern p = Pattern.compile("[a-zA-Z]+\\.[a-zA-Z]+");
                Matcher matcher = p.matcher(str);
                MDButton button = materialDialog.getActionButton(DialogAction.POSITIVE);
                button.setEnabled(matcher.matches() || TextUtils.isEmpty(str));
                if (button.isEnabled()) {
                    // Rerun with the current name so a bad name switches the button back off; the
                    // zero offsets are ignored by the watcher.
                    nameCheck.onTextChanged(editText.getText(), 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Hidden here, so no suggestion is offered from this dialog.
        suggestion.setVisibility(View.GONE);
    }

    private static void copySuggestionToName(EditText editText, Button suggestion, View v) {
        // setText fires the name watcher, so the copied suggestion is validated like typed text.
        editText.setText(suggestion.getText());
    }

    private static String suggestName(Context ctx) throws Exception {
        // Passes scr.jpg from the app's private files directory to SmartFilename.call and returns
        // its string; any failure propagates to the caller.
        return SmartFilename.call(new File(ctx.getFilesDir(), "scr.jpg"));
    }

    private static void onSuggestionReady(Button suggestion, String nameSugg) throws Exception {
        // Enabled before the text is set, so the button becomes clickable with the suggested name
        // as its label.
        suggestion.setEnabled(true);
        suggestion.setText(nameSugg);
    }

    private static void onSuggestionError(Throwable throwable) throws Exception {
        // Prints the stack trace, then reports through UIUtils.unknownError.
        throwable.printStackTrace();
        UIUtils.unknownError();
    }

    private static void disposeOnDismiss(Disposable suggSub, DialogInterface dialog) {
        // Only the subscription is used: disposing it stops any pending suggestion from reaching
        // onSuggestionReady or onSuggestionError.
        suggSub.dispose();
    }

}
