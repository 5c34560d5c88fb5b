/*
 * Builds the wake alarm dialog from saved preferences and keeps three header texts (hour, minute,
 * am/pm) in step with the RadialPickerLayout. On OK it hands the hour of day, the minute and the
 * seek bar's volume to the hosting activity. Tapping the hour or minute text switches which ring
 * the dial shows, and tapping the am/pm text flips the half of the day. The header is refreshed
 * through onDialChanged, both on dial drags and where the picker changes without a touch.
 */
package com.calrotia.sleepambience.timepicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

import java.text.DateFormatSymbols;

/**
 * Wake alarm dialog: hour, minute and alarm volume (a STREAM_MUSIC index), starting from the last
 * alarm. OK hands them to the activity, which must implement OnTimeSetListener.
 */
public class TimePickerDialogFragment extends DialogFragment implements OnClickListener, RadialDial.OnDialChangedListener {

    private RadialPickerLayout picker;
    private TextView hoursText, minutesText, amPmText;
    private SeekBar volumeBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(((Global) getActivity().getApplicationContext())
                .createBackgroundDrawable(getActivity(), false, true));
        View view = inflater.inflate(R.layout.fragment_time_picker_dialog, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        picker = (RadialPickerLayout) view.findViewById(R.id.rplTime);
        // setTime also switches the dial to hours, so the dialog always opens on the hour ring;
        // with nothing stored it starts at 6:00.
        picker.setTime(prefs.getInt("wakeAlarmHour", 6), prefs.getInt("wakeAlarmMinute", 0));
        picker.setOnDialChangedListener(this);
        volumeBar = (SeekBar) view.findViewById(R.id.sbAlarmVolume);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The seek bar's range is the music stream's own index range, so a missing stored volume
        // starts at full.
        volumeBar.setProgress(prefs.getInt("keyAlarmVolume", volumeBar.getMax()));
        hoursText = (TextView) view.findViewById(R.id.tvHours);
        minutesText = (TextView) view.findViewById(R.id.tvMinutes);
        amPmText = (TextView) view.findViewById(R.id.tvAmPm);
        for (View v : new View[] {hoursText, minutesText, amPmText, view.findViewById(R.id.bTimeOk), view.findViewById(R.id.bTimeCancel)})
            v.setOnClickListener(this);
        onDialChanged();
        return view;
    }

    @Override
    public void onDialChanged() {
        // Shows a 12-hour clock: hour of day 18 gives 6, and 0 or 12 give 12. isPm picks the
        // second of the default locale's am/pm strings.
        int hour = picker.getHourOfDay() % 12;
        hoursText.setText(Integer.toString(hour == 0 ? 12 : hour));
        minutesText.setText(String.format("%02d", picker.getMinute()));
        amPmText.setText(new DateFormatSymbols().getAmPmStrings()[picker.isPm() ? 1 : 0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHours:
                picker.showHours(true);
                break;
            case R.id.tvMinutes:
                picker.showHours(false);
                break;
            case R.id.tvAmPm:
                picker.setPm(!picker.isPm());
                // setPm changes the hour without touching the dial, so the header has to be
                // refreshed here.
                onDialChanged();
                break;
            case R.id.bTimeOk:
                ((OnTimeSetListener) getActivity()).onTimeSet(picker, picker.getHourOfDay(), picker.getMinute(), volumeBar.getProgress());
                dismiss();
                break;
            // The cancel button lands here.
            default:
                dismiss();
        }
    }
}
