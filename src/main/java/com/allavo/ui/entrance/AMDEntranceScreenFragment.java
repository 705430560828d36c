/*
 * Inflates a subclass's layout, attaches one click handler to each button id the subclass lists,
 * and forwards the clicked view's id to the host activity captured in onAttach. The listener is
 * held only between attach and detach. An empty id array, as on the progress screen, leaves
 * nothing clickable.
 */
package com.allavo.ui.entrance;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavo.interfaces.OnFragmentInteractionListener;

/**
 * An entrance screen: its buttons report their ids to the host, which must implement
 * OnFragmentInteractionListener.
 */
abstract class AMDEntranceScreenFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener listener;

    protected abstract int getLayoutId();

    protected abstract int[] getButtonIds();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException at attach time if the host does not implement the
        // interface.
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        for (int id : getButtonIds()) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // A click that lands after detach is dropped.
        if (listener != null) {
            listener.onFragmentInteraction(v.getId());
        }
    }
}
