/*
 * Empty AndroidX fragment with no behavior beyond the Fragment base class.
 */
package ru.prinoto.stickman;

import androidx.fragment.app.Fragment;

public class DownloadPackFragment extends Fragment {

}
