/*
 * Second step reached from FwUpdateFragment's btnB: a two-button dialog. Its btnC tells the host
 * activity to proceed through OnFwUpdateClickListener, and its btnA leaves by unwinding the back
 * stack through the "SplashScreenFragment" entry. onAttach stores the activity as the listener and
 * rejects one that does not implement it. onCreateView fills the shared layout, wires both buttons
 * and hands itself to the application.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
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

public class FwUpdateConfirmFragment extends Fragment {

    /**
     * Set only in onAttach, and non-null once the attach has succeeded.
     */
    private OnFwUpdateClickListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException for a host that lacks the callback, so the fragment cannot be
        // attached without a receiver for the btnC tap.
        if (activity instanceof OnFwUpdateClickListener) {
            mListener = (OnFwUpdateClickListener)activity;
        } else {
            throw new ClassCastException("activity is not implement OnFWUpdateClickListener.");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_dialog01_normal, container, false);

        TextView textGuidance = (TextView)view.findViewById(R.id.text_guidance);
        textGuidance.setText(R.string.Zoo_Chth_Dev_01_00008);

        // The button slots swap roles compared with FwUpdateCancelFragment: here btnA (00005)
        // backs out and btnC (00006) proceeds, while btnB is not touched.
        Button btnCancel = (Button)view.findViewById(R.id.btnA);
        btnCancel.setText(R.string.Zoo_Chth_Dev_01_00005);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnRunFwUpdate = (Button)view.findViewById(R.id.btnC);
        btnRunFwUpdate.setText(R.string.Zoo_Chth_Dev_01_00006);
        btnRunFwUpdate.setVisibility(View.VISIBLE);
        btnRunFwUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFwUpdateClicked();
                }
            }
        });

        // The application is fetched only after the view is built. getActivity() is available here
        // because onCreateView runs after onAttach.
        AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();
        app.setCurrentFragment(this);

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only FADE gets custom animations. FwUpdateFragment commits this fragment with
        // TRANSIT_FRAGMENT_FADE, so it enters with fade_in and exits with right_out; OPEN and
        // CLOSE fall through to the superclass.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_FADE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            }
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Implemented by the host activity and called on each btnC tap; what the activity starts from
     * it is up to the activity.
     */
    public interface OnFwUpdateClickListener {
        void onFwUpdateClicked();
    }

    public void onBackPressed() {
        getFragmentManager().popBackStack("SplashScreenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
