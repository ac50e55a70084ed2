/*
 * Fragment for the square banner slot. It is built as an empty frame, and refresh and destroy do
 * nothing, so no ad ever appears in it.
 */
package ru.prinoto.stickman;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ads.AdFragmentInterface;

/**
 * Square ad banner slot of the preview screen. Stand-in: no ad network is reached here, so the
 * banner never fills and its slot stays empty.
 */
public class SquareBanner extends Fragment implements AdFragmentInterface {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The empty frame takes whatever size the container's layout gives it and draws nothing.
        return new FrameLayout(requireContext());
    }

    /**
     * Does nothing, since no ad is ever loaded.
     */
    @Override
    public void refresh() {
    }

    /**
     * Does nothing, since no ad holds resources.
     */
    public void destroy() {
    }
}
