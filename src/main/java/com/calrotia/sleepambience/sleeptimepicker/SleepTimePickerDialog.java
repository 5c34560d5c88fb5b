/*
 * Shows a SleepRadialPickerLayout preset from the stored timer length and mirrors each hand move
 * into a minutes text. On OK it passes the picked minutes to the hosting activity through
 * onTimeSet, then closes. This dialog is the dial's listener, so every drag goes through
 * onDialChanged.
 */
package com.calrotia.sleepambience.sleeptimepicker;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.timepicker.RadialDial;

/**
 * Sleep timer dialog, starting from the last length (30 minutes the first time). OK hands the
 * minutes to the activity, which must implement OnTimeSetListener.
 */
public class SleepTimePickerDialog extends DialogFragment implements OnClickListener, RadialDial.OnDialChangedListener {

    private SleepRadialPickerLayout picker;
    private TextView minutesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(((Global) getActivity().getApplicationContext())
                .createBackgroundDrawable(getActivity(), false, true));
        View view = inflater.inflate(R.layout.fragment_sleep_time_picker_dialog, container, false);

        picker = (SleepRadialPickerLayout) view.findViewById(R.id.srplMinutes);
        // The stored length is only read here; a stored 45 puts the hand at step 45, and a missing
        // key falls back to 30.
        picker.setMinutes(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("keyTimerMinutes", 30));
        picker.setOnDialChangedListener(this);
        minutesText = (TextView) view.findViewById(R.id.tvSleepMinutes);
        view.findViewById(R.id.bSleepOk).setOnClickListener(this);
        view.findViewById(R.id.bSleepCancel).setOnClickListener(this);
        // Called once here because the dial only notifies on touches; the call must come after
        // minutesText is assigned.
        onDialChanged();
        return view;
    }

    @Override
    public void onDialChanged() {
        minutesText.setText(getString(R.string.sleep_timer_minutes, picker.getMinutes()));
    }

    @Override
    public void onClick(View v) {
        // Cancel, and any other view wired to this listener, only dismisses; the activity hears
        // nothing.
        if (v.getId() == R.id.bSleepOk)
            ((OnTimeSetListener) getActivity()).onTimeSet(picker, picker.getMinutes());
        dismiss();
    }
}
