/*
 * Inflates the header layout and fills its two auto-fitting text views with the centre and student
 * names read from static SharedPreferenceValues fields when the view is created, so later changes
 * to those fields appear only when the view is recreated. The exit image gets an ExitClickListener
 * bound to the hosting activity.
 */
package com.quarolor.cedarc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.SharedPreferenceValues;
import app.data.ExitClickListener;

import com.quarolor.cedarc.R;

import me.grantland.widget.AutofitTextView;

public class HeaderFragment extends Fragment {
    public AutofitTextView academyNameView;
    public AutofitTextView studentNameView;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.header_fragment, container, false);
        academyNameView = (AutofitTextView) rootView.findViewById(R.id.tvAcademyName);
        studentNameView = (AutofitTextView) rootView.findViewById(R.id.tvStudentName);
        academyNameView.setText(SharedPreferenceValues.centerName);
        studentNameView.setText(SharedPreferenceValues.studentName);
        ((AppCompatImageView) rootView.findViewById(R.id.ivExit)).setOnClickListener(new ExitClickListener(getActivity()));
        return rootView;
    }
}
