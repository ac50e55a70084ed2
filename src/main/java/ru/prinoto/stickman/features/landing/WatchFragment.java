/*
 * Shows two community buttons. One opens a fixed web address, the other opens an invite link read
 * from preferences. The second button is shown only when a non-empty invite exists and
 * CountryPolicy reports Brazil or a Russian locale. Its visibility and target are re-evaluated on
 * every resume, and the instance is retained across configuration changes.
 */
package ru.prinoto.stickman.features.landing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.CountryPolicy;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;

import javax.annotation.Nullable;

import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class WatchFragment extends Fragment implements LifecycleObserver {

    public static final String VK_GROUP_ORIG = "https://group.example/page";

    private Button mDiscord;
    /**
     * Set in onResume when the invite button is shown, and read by that button's click listener.
     */
    private Uri mDiscordInvite;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watch_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Button bt = (Button) view.findViewById(R.id.do_watch_vk);
        bt.setOnClickListener((v) -> {
            Analytics2.event("watch_vk_group");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(VK_GROUP_ORIG));
            EnvUtils.startActivitySafely(requireActivity(), intent);
        });
        // The label string is parsed as HTML, so markup in the resource becomes styled text.
        bt.setText(Html.fromHtml(getString(R.string.vk_community)));

        mDiscord = (Button) view.findViewById(R.id.do_watch_discord);
        mDiscord.setOnClickListener((v) -> {
            Analytics2.event("watch_vk_discord");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(mDiscordInvite);
            EnvUtils.startActivitySafely(requireActivity(), intent);
        });

        mDiscord.setText(getText(R.string.discord_community));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so a changed or removed invite in preferences takes effect the
        // next time the screen resumes.
        String invite = PrefUtils.getString("discord_invite");
        if (TextUtils.isEmpty(invite) || !isDiscordCountry()) {
            mDiscord.setVisibility(View.GONE);
        } else {
            mDiscord.setVisibility(View.VISIBLE);
            try {
                mDiscordInvite = Uri.parse(invite);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True for Brazil or a Russian locale, as decided by CountryPolicy.
     */
    boolean isDiscordCountry() {
        return CountryPolicy.isBrazil() || CountryPolicy.isRussianLocale();
    }
}
