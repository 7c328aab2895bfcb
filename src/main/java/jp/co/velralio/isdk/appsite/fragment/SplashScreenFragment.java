/*
 * Shows the first-launch screen and, when its next button is tapped, chooses where to go from
 * application state. While firmware is not yet updated, it either opens the firmware-update screen
 * (no start time recorded) or hands control to the host activity through the click listener. Once
 * firmware is updated, it opens region setting when no region code is stored, or otherwise the
 * agreement screen after copying the stored region and dealer codes into the application object.
 * The host activity must implement the listener, and every view creation registers this fragment
 * as the application's current fragment.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Calendar;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;

/**
 * 최초기동 화면(SplashScreen) fragment.
 */
public class SplashScreenFragment extends Fragment {

    /**
     * 리스너
     */
    public interface OnSplashScreenClickListener {
        /**
         * 스플래시스크린 터치시의 콜백
         */
        void onSplashScreenClicked();
    }
    /** 리스너 보존 */
    private OnSplashScreenClickListener mListener;

    /**
     * 생성자
     */
    public SplashScreenFragment() {}

    /**
     * Binds the host activity as the listener, so an activity that does not implement the
     * interface fails at attach time with ClassCastException rather than later when the button is
     * tapped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSplashScreenClickListener) {
            mListener = (OnSplashScreenClickListener) activity;
        } else {
            throw new ClassCastException("activity is not implement OnSplashScreenClickListener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        // 버튼 리스너 설정
        ImageView btnNext = (ImageView) view.findViewById(R.id.btn_next);
        // Each tap builds one transaction, added to the back stack so back returns here; the
        // branches that notify the activity return before commit, so their transaction is dropped
        // uncommitted.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fragment 전환
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("SplashScreenFragment");

                AppSiteApplication appSiteApplication = (AppSiteApplication) getActivity().getApplication();

                if (appSiteApplication.getFwUpdated() == false) {
                    // A latest version string ending in "_noZoo" skips the start-time check and
                    // goes straight to the activity callback.
                    boolean isSkip = appSiteApplication.getLatestSsdkVer().endsWith("_noZoo");
                    if (!isSkip) {
                        // 펌웨어업데이트 시간설정 확인
                        Calendar time = appSiteApplication.getFwUpdateStartTime();
                        // A null calendar, or one at or before epoch millis 0, counts as no update
                        // ever started; e.g. a Calendar set to 0 ms opens FwUpdateFragment, while
                        // any positive time hands off to the activity.
                        if (time == null || time.getTimeInMillis() <= 0) {
                            // 펌웨어 업데이트가 1회도 수행되지 않음 => FwUpdate Fragment로
                            fragmentTransaction.replace(R.id.container, new FwUpdateFragment(), "FwUpdate");
                        } else {
                            if (null != mListener) {
                                // Activity의 버튼 리스너 통지
                                mListener.onSplashScreenClicked();
                            }
                            return;
                        }
                    } else {
                        // Activity의 버튼 리스너 통지
                        mListener.onSplashScreenClicked();
                        return;
                    }
                } else {
                    AppSiteSettings appSiteSettings = AppSiteSettings.getInstance();
                    String rac = appSiteSettings.getRegionCode();
                    // TextUtils.isEmpty treats null and "" alike, so both lead to region setting.
                    if (TextUtils.isEmpty(rac)) {
                        fragmentTransaction.replace(R.id.container, new RegionSettingFragment(), "RegionSetting");
                    } else {
                        fragmentTransaction.replace(R.id.container, new AgreementFragment(), "Agreement");
                        // The codes are copied into the application only on the agreement path;
                        // the region-setting path leaves them untouched.
                        appSiteApplication.setRegionCode(appSiteSettings.getRegionCode());
                        appSiteApplication.setDealerCode(appSiteSettings.getDealerCode());
                    }
                }
                // This transit value is what onCreateAnimation below matches to choose left_out or
                // left_in.
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();

            }
        });
        // Runs on every view creation, including when the view is rebuilt after popping back to
        // this screen.
        AppSiteApplication appSiteApplication = (AppSiteApplication) getActivity().getApplication();
        appSiteApplication.setCurrentFragment(this);
        return view;
    }

    /**
     * Picks the animation from the transit alone and ignores enter, so entering and leaving use
     * the same resource: open gives left_out, close gives left_in, and any other transit uses the
     * superclass result.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.left_out);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
