/*
 * Export dialog offering video or GIF export of the current scene. A click asks SceneManager for a
 * converting intent and observes it on the main thread. It adds the format (and, for video, the
 * share bundle), starts FramesGeneratorService and dismisses itself. Video export first requires
 * the app to be installed in internal memory and may show a hint naming the Movies or Pictures
 * folder. Pending subscriptions are kept in a CompositeDisposable that is cleared in onStop.
 * Permission results come back through EasyPermissions into callbacks that restart the matching
 * export.
 */
package ru.prinoto.stickman.features.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.EnvUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import javax.annotation.Nonnull;

import pub.devrel.easypermissions.EasyPermissions;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.share.FramesGeneratorService.EXPORT_TYPE;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class ShareFragment extends DialogFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

  private static final String TAG = "ShareFragment";

  private static final String EXTRA_PATH_TO_CONVERT = "path_convert";

  private static final String[] sStoragePermission = {
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private static final String[] sNotificationPermission = {
          Manifest.permission.POST_NOTIFICATIONS
  };

  /**
   * Request codes routed back through onPermissionsGranted, where only the GIF and video codes
   * lead to an action.
   */
  private final static int REQUEST_PERMISSION_GIF = 0x56;
  private final static int REQUEST_PERMISSION_VIDEO = 0x57;
  private final static int REQUEST_PERMISSION_NOTIFICATIONS = 0x58;

  private Button mExportVideo;

  private Button mExportGif;

  private View mRoot;

  /**
   * Sent to FramesGeneratorService as EXTRA_SHARE_DATA on video export, which passes it on to
   * FfmpegService.
   */
  private final Bundle mShareData = new Bundle();

  /**
   * Holds the subscriptions made by processGif and processVideo. clear() disposes them so that a
   * result arriving after onStop does not act on a stopped fragment.
   */
  private final CompositeDisposable mCompDisposable = new CompositeDisposable();

  public static ShareFragment newInstance(String path) {
    final ShareFragment frag = new ShareFragment();
    final Bundle args = new Bundle();
    args.putString(EXTRA_PATH_TO_CONVERT, path);
    frag.setArguments(args);
    return frag;
  }

  public static ShareFragment newInstance(boolean fromSettings) {
    return new ShareFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, and the view is kept so onViewCreated can look up both buttons
    // from it.
    mRoot = inflater.inflate(R.layout.post_shoot_frag, null);
    return mRoot;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setTitle(getString(R.string.export));
    return dialog;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    mExportVideo = (Button) mRoot.findViewById(R.id.post_prod_video);
    mExportGif = (Button) mRoot.findViewById(R.id.post_prod_gif);

    mExportVideo.setOnClickListener(this);
    mExportGif.setOnClickListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    mCompDisposable.clear();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.post_prod_video) {
      if (checkInstallLocation()) {
        // On Android 13 and later the hint shows only when notification permission is already
        // held; otherwise a permission request starts. processVideo runs in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          if (requirePermission(sNotificationPermission, REQUEST_PERMISSION_NOTIFICATIONS)) {
            showHint(requireActivity(), EXPORT_TYPE.VIDEO);
          }
          processVideo();
        } else {
          showHint(requireActivity(), EXPORT_TYPE.VIDEO);
          processVideo();
        }
      }
    } else if (v.getId() == R.id.post_prod_gif) {
      processGif();
    }
  }

  /**
   * Returns true when the app is in internal memory. Otherwise it shows a dialog offering the
   * application settings screen and returns false, so the export does not start.
   */
  private boolean checkInstallLocation() {
    Context ctx = requireContext();
    if (EnvUtils.isInInternalMemory(ctx)) {
      return true;
    } else {
      new MaterialDialog.Builder(ctx)
              .title(R.string.warning)
              .content(R.string.install_location_explanation)
              .positiveText(R.string.open_settings)
              .onPositive((dialog, which) -> {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                // Any exception from starting the settings screen is ignored.
                try {
                  startActivity(intent);
                } catch (Exception e) {
                }
              })
              .build()
              .show();
      return false;
    }
  }

  /**
   * Returns true at once if every permission is held. Otherwise it asks with a rationale and
   * returns false, and the outcome arrives later in onPermissionsGranted or onPermissionsDenied
   * with the same code.
   */
  private boolean requirePermission(String[] perm, int permissionCode) {
    if (EasyPermissions.hasPermissions(requireActivity(), perm)) {
      return true;
    } else {
      EasyPermissions.requestPermissions(this,
              getString(com.lansatro.commons.R.string.rationale_ask),
              permissionCode, perm);
      return false;
    }
  }

  /**
   * GIF export runs without the install-location and permission checks that video export makes.
   */
  private void processGif() {
    Disposable d = SceneManager.prepareConvertingIntent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(intent -> {
              intent.putExtra(FramesGeneratorService.EXTRA_FORMAT, EXPORT_TYPE.GIF.toString());
              requireContext().startService(intent);
              showHint(requireActivity(), EXPORT_TYPE.GIF);
              Analytics2.event("requested_gif", true);
              dismiss();
            }, e -> {
              Crash.report(e);
              Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
              dismiss();
            });

    mCompDisposable.add(d);
  }

  private void processVideo() {
    Disposable d = SceneManager.prepareConvertingIntent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(intent -> {
              intent.putExtra(FramesGeneratorService.EXTRA_FORMAT, EXPORT_TYPE.VIDEO.toString());
              intent.putExtra(FramesGeneratorService.EXTRA_SHARE_DATA, mShareData);

              requireContext().startService(intent);

              final String name = intent.getStringExtra(FramesGeneratorService.EXTRA_NAME) + ".mp4";

              // The frame count for analytics is read from the scene the SceneManager currently
              // holds.
              Analytics2.eventOnExport(SceneManager.getInstance().getCurrentScene().getFramesNumber());
              Analytics2.event("requested_video", true);
              dismiss();
            }, e -> {
              Crash.report(e);
              Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
              dismiss();
            });

    mCompDisposable.add(d);
  }

  /**
   * The string resource has one placeholder, which is filled with the output folder name (Movies
   * for video, Pictures for GIF). The result is rendered as HTML inside a custom view.
   */
  private void showHint(@Nonnull Activity context, EXPORT_TYPE format) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    String info = String.format(context.getString(R.string.video_can_be_long_sd), format == EXPORT_TYPE.VIDEO ? "Movies" : "Pictures");

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.info_generating_started, null);
    ((TextView) view.findViewById(R.id.info_generating_started_text)).setText(Html.fromHtml(info));
    builder.customView(view, true);
    builder.positiveText(android.R.string.ok);
    builder.build().show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the result to EasyPermissions, which calls back onPermissionsGranted or
    // onPermissionsDenied on this fragment.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // The notification request code has no case, so granting it triggers nothing further here.
    switch (requestCode) {

      case REQUEST_PERMISSION_GIF: {
        processGif();
        break;
      }

      case REQUEST_PERMISSION_VIDEO: {
        processVideo();
        break;
      }
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // Lists each denied permission on its own line in a short toast.
    StringBuilder msg = new StringBuilder("Permission denied: ");
    for (String p : perms) {
      msg.append(p).append("\n");
    }
    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Adds a fixed entry before the superclass saves, so the saved bundle always holds at least
    // one entry.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  /**
   * The application's private "share" preferences, reachable without a fragment instance.
   */
  public static SharedPreferences prefs() {
    return StickmanApp.sInstance.getSharedPreferences("share", Context.MODE_PRIVATE);
  }
}
