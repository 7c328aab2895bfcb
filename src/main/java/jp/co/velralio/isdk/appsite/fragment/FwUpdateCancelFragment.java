/*
 * Displays a date and a three-hour time range built from app.getFwUpdateStartTime(). One button
 * reports a cancel request to the host activity and another closes the dialog. onAttach requires
 * the activity to implement OnFwUpdateCancelClickListener and stores it. onCreateView then builds
 * the two 12-hour time strings, fills the shared dialog layout and wires both buttons. What the
 * cancel does is left to the activity; closing pops the back stack through the entry named
 * "SplashScreenFragment".
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;

public class FwUpdateCancelFragment extends Fragment {

    /**
     * Host activity captured in onAttach; the btnA cancel button forwards its taps here.
     */
    private OnFwUpdateCancelClickListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without the callback fails at once with ClassCastException, so
        // after a successful attach this field holds the activity.
        if (activity instanceof OnFwUpdateCancelClickListener) {
            mListener = (OnFwUpdateCancelClickListener)activity;
        } else {
            throw new ClassCastException("activity is not implement OnFwUpdateCancelClickListener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();

        View view = inflater.inflate(R.layout.f_dialog01_normal, container, false);

        // run time (update window is three hours long)
        Calendar fwUpdateStartTime = app.getFwUpdateStartTime();
        // The end is a fresh Calendar in the device's current time zone, set to start plus
        // 10,800,000 ms (3 × 60 × 60 × 1000), so the addition does not change the start Calendar
        // itself.
        Calendar fwUpdateEndTime = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
        fwUpdateEndTime.setTimeInMillis(fwUpdateStartTime.getTimeInMillis() + 10800000L);

        String strFwUpdateStartTime;
        String strFwUpdateEndTime;
        // Calendar.HOUR runs 0–11, so midnight and noon both read as 0 and are rewritten as "AM12"
        // and "PM12". Other hours are unpadded, and minutes are zero-padded to two digits. For
        // example, 00:30 → "AM12:30", 13:05 → "PM1:05" and 12:00 → "PM12:00".
        if (fwUpdateStartTime.get(Calendar.AM_PM) == Calendar.AM){
            strFwUpdateStartTime = "AM" + fwUpdateStartTime.get(Calendar.HOUR)
                + ":" + String.format("%1$02d", fwUpdateStartTime.get(Calendar.MINUTE));

            if (fwUpdateStartTime.get(Calendar.HOUR) == 0) {
                strFwUpdateStartTime = "AM12" + ":" + String.format("%1$02d", fwUpdateStartTime.get(Calendar.MINUTE));
            }
        }else{
            strFwUpdateStartTime = "PM" + fwUpdateStartTime.get(Calendar.HOUR)
                    + ":" + String.format("%1$02d", fwUpdateStartTime.get(Calendar.MINUTE));

            if (fwUpdateStartTime.get(Calendar.HOUR) == 0) {
                strFwUpdateStartTime = "PM12" + ":" + String.format("%1$02d", fwUpdateStartTime.get(Calendar.MINUTE));
            }
        }

        // The end uses the same formatting. A start of 22:15 gives an end of 01:15 the next day,
        // with AM_PM AM and HOUR 1, so the result is "AM1:15".
        if (fwUpdateEndTime.get(Calendar.AM_PM) == Calendar.AM){
            strFwUpdateEndTime = "AM" + fwUpdateEndTime.get(Calendar.HOUR)
                + ":" + String.format("%1$02d", fwUpdateEndTime.get(Calendar.MINUTE));

            if (fwUpdateEndTime.get(Calendar.HOUR) == 0) {
                strFwUpdateEndTime = "AM12" + ":" + String.format("%1$02d", fwUpdateEndTime.get(Calendar.MINUTE));
            }
        }else{
            strFwUpdateEndTime = "PM" + fwUpdateEndTime.get(Calendar.HOUR)
                    + ":" + String.format("%1$02d", fwUpdateEndTime.get(Calendar.MINUTE));

            if (fwUpdateEndTime.get(Calendar.HOUR) == 0) {
                strFwUpdateEndTime = "PM12" + ":" + String.format("%1$02d", fwUpdateEndTime.get(Calendar.MINUTE));
            }
        }

        TextView textGuidance = (TextView)view.findViewById(R.id.text_guidance);
        // The format receives the month (Calendar.MONTH is zero-based, hence the +1), the day of
        // month, then the start and end strings. Both date values come from the start time only.
        textGuidance.setText(getString(R.string.Zoo_Chth_Dev_01_00024
                , (fwUpdateStartTime.get(Calendar.MONTH) + 1)
                , fwUpdateStartTime.get(Calendar.DATE)
                , strFwUpdateStartTime
                , strFwUpdateEndTime));

        Button btnCancel = (Button)view.findViewById(R.id.btnA);
        btnCancel.setText(R.string.Zoo_Chth_Dev_01_00025);
        btnCancel.setVisibility(View.VISIBLE);
        // The cancel button only notifies the listener; this fragment itself neither changes the
        // start time nor leaves the screen on that tap.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFwUpdateCancelClicked();
                }
            }
        });

        Button btnClose = (Button)view.findViewById(R.id.btnC);
        btnClose.setText(R.string.Zoo_Chth_Dev_01_00015);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        app.setCurrentFragment(this);

        return view;
    }

    /**
     * Unlike the other dialogs here, a FADE exit uses the platform fade_out, and OPEN enters with
     * right_in rather than fade_in.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_FADE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Callback the host activity must implement; it is invoked once per tap on btnA.
     */
    public interface OnFwUpdateCancelClickListener {
        void onFwUpdateCancelClicked();
    }

    /**
     * Uses the same inclusive pop to "SplashScreenFragment" as the cancel-confirm and
     * schedule-confirm dialogs, so all three close to the same point.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack("SplashScreenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
