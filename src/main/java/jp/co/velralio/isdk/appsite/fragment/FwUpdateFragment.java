/*
 * Menu screen with three buttons in the shared dialog layout: btnA goes back one step, btnB opens
 * FwUpdateConfirmFragment and btnC opens FwUpdateScheduleFragment. Both forward moves replace the
 * fragment in R.id.container and push a back-stack entry named "FwUpdateFragment", so a plain pop
 * from the next screen returns here. Child dialogs that close by popping inclusively to
 * "SplashScreenFragment" also remove this screen's entry whenever that named entry lies below it.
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

public class FwUpdateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_dialog01_normal, container, false);

        TextView textGuidance = (TextView)view.findViewById(R.id.text_guidance);
        textGuidance.setText(R.string.Zoo_Chth_Dev_01_00004);

        Button btnCancel = (Button)view.findViewById(R.id.btnA);
        btnCancel.setText(R.string.Zoo_Chth_Dev_01_00005);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each tap builds a new FwUpdateConfirmFragment in its own transaction. The back-stack
        // name "FwUpdateFragment" is what a name-based pop would target, and the tag
        // "FwUpdateConfirm" lets the manager find the new fragment by tag.
        Button btnFwUpdate = (Button)view.findViewById(R.id.btnB);
        btnFwUpdate.setText(R.string.Zoo_Chth_Dev_01_00006);
        btnFwUpdate.setVisibility(View.VISIBLE);
        btnFwUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // addToBackStack must be called before commit so that the replace is recorded and
                // a later pop restores this fragment.
                ft.addToBackStack("FwUpdateFragment");
                FwUpdateConfirmFragment fragment = new FwUpdateConfirmFragment();
                ft.replace(R.id.container, fragment, "FwUpdateConfirm");
                // FADE is chosen so that FwUpdateConfirmFragment's FADE branch supplies its
                // animations. This fragment's own onCreateAnimation has no FADE branch, so its
                // side of the change uses the superclass default.
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        });

        Button btnFwUpdateSchedule = (Button)view.findViewById(R.id.btnC);
        btnFwUpdateSchedule.setText(R.string.Zoo_Chth_Dev_01_00007);
        btnFwUpdateSchedule.setVisibility(View.VISIBLE);
        btnFwUpdateSchedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack("FwUpdateFragment");
                // Same transaction shape as btnB, but the new fragment is tagged
                // "FwUpdateSchedule".
                FwUpdateScheduleFragment fragment = new FwUpdateScheduleFragment();
                ft.replace(R.id.container, fragment, "FwUpdateSchedule");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        });

        AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();

        app.setCurrentFragment(this);

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Animates only OPEN (right_in) and CLOSE (right_out). The FADE transitions this fragment
        // commits for its children fall to the superclass.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Pops just the top entry, asynchronously; with an empty stack there is nothing to pop. Called
     * from btnA.
     */
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}
