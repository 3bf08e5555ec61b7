/*
 * Extends the Google Maps SupportMapFragment so a caller can learn when the fragment's host
 * activity has been created. A listener registered through setOnLayoutListener is called from
 * onActivityCreated after the superclass has run. A listener set after that point gets no call for
 * that pass, and onCreateView returns the superclass view unchanged.
 */
package com.lorvelia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {

    private OnMapLayoutListener mOnLayoutListener;

    public interface OnMapLayoutListener {

        void onLayoutFinish();
    }

    public static CustomMapFragment newInstance() {
        return new CustomMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no listener registered, onActivityCreated does only the superclass work.
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayoutFinish();
        }
    }

    public void setOnLayoutListener(OnMapLayoutListener listener) {
        mOnLayoutListener = listener;
    }
}
