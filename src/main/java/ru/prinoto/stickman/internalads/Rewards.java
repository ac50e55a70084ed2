/*
 * Static helpers for bundled reward characters. One picks the first reward name that has no
 * "@:"-prefixed item in the unit manifest, one loads that name's thumbnail from the app assets,
 * and one shows a grey dialog with a help image and a title.
 */
package ru.prinoto.stickman.internalads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation.R;

import java.io.InputStream;

import javax.annotation.Nullable;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.Manifest;

public class Rewards {

    /**
     * embeddedReward checks the names in this order, so earlier names are handed out first.
     */
    private static String[] mRewards = new String[]{"korolkorginii", "knight", "scientist"};

    /**
     * @return null if no Rewards left
     */
    @Nullable
    public static String embeddedReward() {
        for (String rew : mRewards) {
            // A name counts as already present when the manifest holds "@:" + name. For example,
            // if "@:korolkorginii" is found but "@:knight" is not, "knight" is returned.
            if (Manifest.getInstance().findItemByFullName("@:" + rew) == null) {
                return rew;
            }
        }
        return null;
    }

    /**
     * Reads assets/rewards/<name>.png and sets the drawable's bounds to the bitmap's own pixel
     * size. Any exception, including a missing asset or a bitmap that fails to decode, yields
     * null.
     */
    public static BitmapDrawable rewardThumb(String rew) {
        StickmanApp ths = StickmanApp.sInstance;
        try {
            try (InputStream is = ths.getAssets().open("rewards/" + rew + ".png")) {
                Bitmap bm = BitmapFactory.decodeStream(is);
                BitmapDrawable thumb = new BitmapDrawable(ths.getResources(), bm);
                thumb.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                return thumb;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void showHelp(Activity ctx) {
        ImageView iv = new ImageView(ctx);
        iv.setImageResource(R.drawable.help_reward);

        new MaterialDialog.Builder(ctx)
                .customView(iv, true)
                .title(R.string.reward_unlocked)
                .backgroundColor(ctx.getResources().getColor(R.color.medium_grey))
                .titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .show();
    }

    public static class RewardedEvent {}
}
