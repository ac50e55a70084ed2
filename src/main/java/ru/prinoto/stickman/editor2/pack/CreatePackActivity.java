/*
 * Screen for assembling an item pack. The user enters a system name, a version number and a poster
 * image, while a SlotsFragment lists the items taken from the exported_items folder on external
 * storage. Tapping create validates the form and builds the pack through PackBuilder on a
 * background thread, writing a file named PACK at the storage root. Long-pressing create first
 * asks for a key and builds a password-protected pack instead. When the build finishes, the UI
 * thread shows an install prompt, or the password if the builder returns one. Any exception sends
 * its stack trace and ends in an error toast.
 */
package ru.prinoto.stickman.editor2.pack;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.DevTools;
import com.lansatro.fingerpaint.R;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import needle.Needle;
import needle.UiRelatedTask;

import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.skeleton.SlotsFragment;

public class CreatePackActivity extends BaseActivity {
    
    private static final String TAG = "createpack";

    private EditText mName;
    private EditText mVersion;
    private ImageView mPickLogo;
    private Bitmap mLogoBitmap;
    private Button mDoCreate;
    private Button mLoad;
    private TextView mSD;

    /**
     * The path is relative to the external storage root. It is used both for the folder that is
     * scanned and as the text shown in mSD.
     */
    public static final String SD_DIR = "AnimatingTouch/exported_items";
    private static final int REQUEST_PHOTO = 42;

    private SlotsFragment mSlotsFragment = new SlotsFragment();

    {
        // Field initializers and this block run in textual order, so the fragment already exists
        // here. It gets its PREF_SLOTS_CONFIG value before onCreate calls setup on it.
        mSlotsFragment.PREF_SLOTS_CONFIG = "slots_pack_creator";
    }

    private RecyclerView mItemsList;
    private Pattern mNamePattern;
    private File mInitDir;

    public CreatePackActivity() {
        // The name must be two runs of lowercase ASCII letters joined by one dot. "lala.test"
        // matches, while "Lala.test", "lala.test2", "a.b.c" and "lala" do not.
        mNamePattern = Pattern.compile("^[a-z]+\\.[a-z]+$");
        mInitDir = new File(Environment.getExternalStorageDirectory(), SD_DIR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pack_creator1);
        mName = (EditText)findViewById(R.id.pack_creator_name);
        mVersion = (EditText)findViewById(R.id.pack_creator_version);
        mPickLogo = (ImageView)findViewById(R.id.pack_creator_logo);
        mDoCreate = (Button)findViewById(R.id.pack_creator_apply);
        mLoad = (Button) findViewById(R.id.pack_creator_load);
        mSD = (TextView) findViewById(R.id.pack_creator_sd);

        mPickLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromAlbums();
            }
        });

        mLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadFromSD();
            }
        });

        mSD.setText(SD_DIR);

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This only recolours the text as the user types; saving is blocked by validate(),
                // which runs the same match.
                Matcher matcher = mNamePattern.matcher(charSequence);
                if (matcher.matches()) {
                    mName.setTextColor(Color.WHITE);
                } else {
                    mName.setTextColor(Color.RED);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mDoCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePack(null);
            }
        });

        mDoCreate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreatePackActivity.this);
                final EditText et = new EditText(CreatePackActivity.this);
                et.setHint("Paste the key here, it looks like aee5bcdc15f1c065");
                builder.setView(et);
                builder.setTitle("Creating password-protected pack");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String text = et.getText().toString();
                        Log.d(TAG, "key entered");
                        // Empty text builds nothing. Text of only spaces passes this check and is
                        // trimmed into an empty key.
                        if (!TextUtils.isEmpty(text)) {
                            savePack(text.trim());
                            dialogInterface.dismiss();
                        }
                    }
                });
                builder.create().show();
                return true;
            }
        });

        // The slots are configured and the fragment added before reloadFromSD, which asks the same
        // fragment to fill itself from mInitDir.
        mSlotsFragment.mForceAddSlot = true;
        mSlotsFragment.setup(mInitDir, null, null, true);
        getFragmentManager().beginTransaction().add(R.id.pack_creator_list_cont, mSlotsFragment).commit();

        reloadFromSD();
    }

    private void savePack(final String optKey) {
        // Validation runs on the UI thread because it reads the views and shows its own toast. A
        // failure adds the general "Check input" toast after that one.
        if (!validate()) {
            Toast.makeText(CreatePackActivity.this, "Check input", Toast.LENGTH_SHORT).show();
            return;
        }
        Needle.onBackgroundThread()
                .withTaskType("create-pack")
                .execute(new UiRelatedTask<Pair<File, String>>() {
                    @Override
                    protected Pair<File, String> doWork() {
                        // Any Exception from building is caught here, so doWork does not throw it.
                        // The stack trace is sent from the UI thread, and the null return tells
                        // thenDoUiRelatedWork to show "Unknown error".
                        try {
                            return doSavePack(optKey);
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DevTools.sendStacktrace(CreatePackActivity.this, e);
                                }
                            });
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Pair<File, String> res) {
                        if (res == null) {
                            Toast.makeText(CreatePackActivity.this, "Unknown error", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(res.second)) {
                            showPackInstallDialog(res);
                        } else {
                            showPassword(res);
                        }
                    }
                });
    }

    private void reloadFromSD() {
        // The rescan runs only when the folder exists and is a directory; otherwise the toast
        // names the missing relative path.
        if (mInitDir.exists() && mInitDir.isDirectory()) {
            mSlotsFragment.makeSlotsFromInitDir();
        } else {
            Toast.makeText(CreatePackActivity.this, "No " + SD_DIR, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLogoBitmap != null) {
            mPickLogo.setImageBitmap(mLogoBitmap);
        }
    }

    private void pickFromAlbums() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that carries a URI is used; cancelling keeps the previous logo.
        if (requestCode == REQUEST_PHOTO
                && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The image is loaded with 400 by 400 bounds, and the same bitmap is both shown and
            // kept for the pack.
            Bitmap decoded = BitmapUtils.getReasonableBitmap(data.getData(), 400, 400, null);
            mPickLogo.setImageBitmap(decoded);
            mLogoBitmap = decoded;
        }
    }

    /**
     * The checks run in the order version, name, poster, and the first failure shows its own toast
     * and returns false. For example, version text "0" fails the range check, while "" or "1.5"
     * fails parsing.
     */
    private boolean validate() {
        try {
            int version = Integer.parseInt(mVersion.getText().toString());
            if (version < 1) {
                Toast.makeText(CreatePackActivity.this, "Illegal version code", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(CreatePackActivity.this, "Illegal version code", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!mNamePattern.matcher(mName.getText()).matches()) {
            Toast.makeText(CreatePackActivity.this, "Illegal pack name. Should be in format \"lala.test\"", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mLogoBitmap == null) {
            Toast.makeText(CreatePackActivity.this, "Poster is missing", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private Pair<File, String> doSavePack(String optKey) throws Exception {
        // Runs on the background thread and reads the name and version fields again, relying on
        // validate() having accepted them just before.
        PackMeta meta = new PackMeta();
        meta.mAuthor = "<author>";
        meta.mSysName = mName.getText().toString();
        meta.mHumanName = meta.mSysName;
        meta.version = Integer.parseInt(mVersion.getText().toString());

        // The output always goes to the same file, named PACK, in the root of external storage.
        File outPack = new File(Environment.getExternalStorageDirectory(), "PACK");

        PackBuilder builder = new PackBuilder(outPack);
        builder.addItems(mSlotsFragment.getAllFiles());
        builder.setMeta(meta);
        builder.setLogo(mLogoBitmap);
        builder.setKey(optKey);
        return builder.build();
    }

    private void showPassword(Pair<File, String> res) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        EditText et1 = new EditText(this);
        et1.setText(res.second);
        builder1.setView(et1);
        builder1.setTitle(R.string.pack_password_long);
        builder1.setIcon(android.R.drawable.star_on);
        builder1.setPositiveButton(android.R.string.ok, (di, i) -> di.dismiss());
        builder1.create().show();
    }

    private void showPackInstallDialog(Pair<File, String> res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The file name shown is built from the current name field plus ".atp", not taken from
        // res.first.
        builder.setMessage(String.format(Locale.getDefault(), "Pack %s is ready. Install it?", mName.getText().toString() + ".atp"));

        builder.setPositiveButton(android.R.string.ok, (d, i) -> {
            try {
                // Starts this package's EntryActivity explicitly, passing the built file as a file
                // URI. On success the dialog and this screen both close; on failure the error is
                // reported and the screen stays open.
                Intent installItnent = new Intent();
                installItnent.setData(Uri.fromFile(res.first));
                installItnent.setClassName(getPackageName(), "ru.prinoto.stickman.EntryActivity");
                startActivity(installItnent);
                d.dismiss();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                DevTools.sendStacktrace(this, e);
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Intent showSlotIntent = new Intent();
        // The name comes from the tag of the view the menu opens for, so that view must carry a
        // tag or toString() throws a NullPointerException.
        showSlotIntent.putExtra("name", v.getTag().toString());
        menu.add(0, 0, 0, getString(R.string.delete)).setIntent(showSlotIntent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Each menu item carries the slot name in its intent, set in onCreateContextMenu; item 0
        // deletes that slot through the fragment.
        String name = item.getIntent().getStringExtra("name");
        switch (item.getItemId()) {
            case 0: //delete
                mSlotsFragment.delete(name);
                break;
            case 3: // rename
                mSlotsFragment.rename(name);
                break;
        }
        return true;
    }
}
