/*
 * Shows the frame keys of a BonePicture as a sorted list of numbered rows plus a trailing "+" row,
 * and lets the user pick the active state. Tapping a number makes it active and sends a local
 * "pic_state_changed" broadcast. Tapping "+" first asks the picture to copy the active state's
 * frame, then selects the state it returns. A long press stores the state number in the list's tag
 * and opens the activity's context menu for the list. The adapter stays empty until setPicture
 * supplies a picture.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.fingerpaint.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.editor2.skeleton.BonePicture;

public class StatesFragment extends Fragment {

    /**
     * Marks the "+" row; update always appends this value after the real states.
     */
    private static final int ADD_SUBST = -2;
    private ListView mList;
    private BonePicture mPicture;
    private StatesListAdapter mAdapter = new StatesListAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.states_list, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int state = (int)mAdapter.getItem(position);
                if (state == ADD_SUBST) {
                    // copyFrameOfState's return value is the state selected next, and the update()
                    // that follows rebuilds the list so the new key appears.
                    state = mPicture.copyFrameOfState(mPicture.mActiveState);
                }
                selectState(state);
                mAdapter.update();
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int state = (int)mAdapter.getItem(position);
                showMoreContextMenu(view, state);
                return true;
            }
        });

    }

    private void showMoreContextMenu(View view, int number) {
        // The tag carries the long-pressed state number to whatever builds the context menu, since
        // openContextMenu is given only the list view.
        mList.setTag(number);
        getActivity().registerForContextMenu(mList);
        getActivity().openContextMenu(mList);
    }

    public void selectState(int state) {
        // The state is set before the broadcast goes out, so receivers read the new mActiveState.
        mPicture.mActiveState = state;
        Intent doneIntent = new Intent("pic_state_changed");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(doneIntent);
    }

    public void setPicture(BonePicture pic) {
        mPicture = pic;
        mAdapter.update();
    }

    public void update() {
        mAdapter.update();
    }

    private class StatesListAdapter extends BaseAdapter {

        List<Integer> mStates = new LinkedList<>();

        @Override
        public int getCount() {
            return mStates.size();
        }

        @Override
        public Object getItem(int i) {
            return mStates.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int state = (int) getItem(position);

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.unit_select_state, null);
            TextView tv = (TextView)v.findViewById(R.id.unit_select_state_num);
            // The active row is drawn inverted, with a white background and dark grey text, while
            // the other rows get a dark grey background and white text.
            tv.setTextColor(mPicture.mActiveState == state ? getResources().getColor(R.color.dark_grey) : Color.WHITE);
            v.setBackgroundColor(mPicture.mActiveState != state ? getResources().getColor(R.color.dark_grey) : Color.WHITE);
            if (state == ADD_SUBST) {
                tv.setText("+");
            } else {
                tv.setText(state + "");
            }
            return v;
        }

        void update() {
            // Without a picture the list is left unchanged. Before setPicture it stays empty, so
            // getView never reads a null mPicture.
            if (mPicture == null) {
                return;
            }
            mStates.clear();
            mStates.addAll(mPicture.mFrames.keySet());

            // Example: frame keys {3, 0, 1} give rows 0, 1, 3 followed by -2, which is shown as
            // "+".
            Collections.sort(mStates);
            mStates.add(ADD_SUBST); // add "+" button

            notifyDataSetChanged();
        }

    }
}
