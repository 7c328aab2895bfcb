/*
 * Shows a one-button notice with a date and a three-hour time window built from
 * app.getFwUpdateStartTime(), then unwinds the back stack through "SplashScreenFragment" when
 * closed. onCreateView computes the end time, formats both times in 12-hour form, fills the shared
 * dialog layout and wires btnC. The time formatting matches FwUpdateCancelFragment, but this
 * screen uses a different guidance string and has a single close button instead of cancel plus
 * close.
 */
package jp.co.velralio.isdk.appsite.fragment;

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

public class FwUpdateScheduleConfirmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();

        View view = inflater.inflate(R.layout.f_dialog01_normal, container, false);

        // 実行時間
        Calendar fwUpdateStartTime = app.getFwUpdateStartTime();
        // A separate Calendar in the device's current zone receives start plus 10,800,000 ms (3
        // h), so a start at 09:40 gives an end at 12:40 and the start Calendar is not modified.
        Calendar fwUpdateEndTime = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
        fwUpdateEndTime.setTimeInMillis(fwUpdateStartTime.getTimeInMillis() + 10800000L);

        String strFwUpdateStartTime;
        String strFwUpdateEndTime;
        // Hours come from Calendar.HOUR (0–11) and are prefixed with AM or PM, with an hour of 0
        // shown as 12; minutes are padded by "%1$02d". For example, 09:40 → "AM9:40" and 00:07 →
        // "AM12:07".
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

        // The 09:40 start above yields 12:40, which is PM with HOUR 0, so the inner check rewrites
        // it to "PM12:40" instead of "PM0:40".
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
        // The arguments, in order, are the month as 1–12 (zero-based MONTH + 1), the day of month,
        // the start string and the end string. The date always comes from the start, even when the
        // end crosses midnight, e.g. start 22:15, end "AM1:15".
        textGuidance.setText(getString(R.string.Zoo_Chth_Dev_01_00014
                , (fwUpdateStartTime.get(Calendar.MONTH) + 1)
                , fwUpdateStartTime.get(Calendar.DATE)
                , strFwUpdateStartTime
                , strFwUpdateEndTime));
        // btnC is the only button this screen sets up; btnA and btnB are left as the layout
        // defines them.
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

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // FADE and OPEN enter with fade_in, while a FADE exit and CLOSE leave with right_out; any
        // other transit goes to the superclass.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_FADE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Unwinds to and including the "SplashScreenFragment" entry, asynchronously. If no entry
     * carries that name, nothing is popped and the dialog stays.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack("SplashScreenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
