/*
 * Shows a one-button notice in the shared f_dialog01_normal layout and, when its close button is
 * tapped, unwinds the fragment back stack through the entry named "SplashScreenFragment".
 * onCreateView fills the guidance text and the btnC button, wires btnC to onBackPressed, and hands
 * itself to the application through setCurrentFragment. onCreateAnimation picks the enter and exit
 * animation from the transition type.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;

public class FwUpdateCancelConfirmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();

        View view = inflater.inflate(R.layout.f_dialog01_normal, container, false);

        TextView textGuidance = (TextView)view.findViewById(R.id.text_guidance);
        // Only the btnC slot is set up and made visible; btnA and btnB are not touched and keep
        // whatever the layout gives them.
        textGuidance.setText(R.string.Zoo_Chth_Dev_01_00043);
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
        // FADE and OPEN both enter with the platform fade_in, while a FADE exit and CLOSE both
        // leave with the app's right_out. Any other transit value goes to the superclass, whose
        // default supplies no animation.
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
     * POP_BACK_STACK_INCLUSIVE removes the named entry and every entry above it. The pop is queued
     * and runs asynchronously, and if no entry carries that name, nothing is popped.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack("SplashScreenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
