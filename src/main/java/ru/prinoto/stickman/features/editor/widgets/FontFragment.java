/*
 * Shows the available font names in a plain vertical list and reports the tapped one. The adapter
 * copies the font list once, when the fragment instance is built. A tap posts a FontEvent carrying
 * the chosen name on the default EventBus and dismisses the dialog, so receivers must be
 * registered on EventBus to get it. On tablets the dialog carries a title; elsewhere its title bar
 * is removed.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.Fonts;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class FontFragment extends DialogFragment {

    public static final String ACTION_FONT_SELECTED = "action_font_selected";

    public static final String EXTRA_FONT = "font";

    private RecyclerView mList;

    /**
     * Built together with the fragment, so the font list is fixed at that moment and later
     * additions are not shown.
     */
    private final FontsAdapter mAdapter = new FontsAdapter();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list itself is the whole content view; the layout manager and adapter are attached
        // in onViewCreated.
        mList = new RecyclerView(requireActivity());
        return mList;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mList.setLayoutManager(linearLayoutManager);
        mList.setAdapter(mAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title feature is requested before the fragment's view is placed in the dialog, as
        // window features must be.
        if (EnvUtils.isTablet()) {
            d.setTitle(getString(R.string.choose_font));
        } else {
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return d;
    }

    private class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.ViewHolder> {

        private final List<String> mFonts = new LinkedList<>();

        private FontsAdapter() {
            // Any font that appears more than once in the source list shows as two rows.
            mFonts.addAll(Fonts.getAvailableFonts());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating without a parent drops the root's layout params, so full-width,
            // wrap-height params are set explicitly.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.font_chooser_elem, null);
            v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHolder vh = new ViewHolder(v);
            // The item layout's root must be a TextView, or this cast fails.
            vh.mLabel = (TextView) v;
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String font = mFonts.get(position);
            holder.mLabel.setText(font);
            // The listener captures the bound font name, so a recycled row reports the font it
            // currently shows.
            holder.itemView.setOnClickListener(v -> {
                EventBus.getDefault().post(new FontEvent(font));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return mFonts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView mLabel;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

}
