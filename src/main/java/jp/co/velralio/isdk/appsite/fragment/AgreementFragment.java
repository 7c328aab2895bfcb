/*
 * Shows the terms agreement screen and reports acceptance to the host activity. onAttach requires
 * that activity to implement OnOkBtnClickListener. The OK button calls onAgreementOkClicked only
 * once the agreement checkbox is checked, because the checkbox listener switches the button
 * between enabled at full opacity and disabled at 0.3 alpha. Another button opens the terms page
 * through an ACTION_VIEW intent, and the back button pops the fragment back stack. Creating the
 * view also registers this fragment as the application's current fragment.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;

public class AgreementFragment extends Fragment {

	private OnOkBtnClickListener mListener;
	private ImageView mBtnOk;

	public interface OnOkBtnClickListener {
		public void onAgreementOkClicked();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throwing here fails fast at attach time, so the cast below cannot fail and mListener
		// always holds the host activity.
		if (!(activity instanceof OnOkBtnClickListener)) {
			throw new ClassCastException("activity is not implement OnOkBtnClickListener.");
		}
		mListener = (OnOkBtnClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agreement, container, false);
		AppSiteSettings appSiteSettings = AppSiteSettings.getInstance();

		// -----------------------------
		// Header
		// -----------------------------
		if (!TextUtils.isEmpty(appSiteSettings.getRegionCode())) {
			// The second header area is shown only when the settings already hold a non-empty
			// region code.
			View fragmentHeaderBase2 = view.findViewById(R.id.fragment_header_base_2);
			fragmentHeaderBase2.setVisibility(View.VISIBLE);
		}
		ImageView iconWizardstep01 = (ImageView) view.findViewById(R.id.icon_wizardstep_01);
		iconWizardstep01.setEnabled(false);

		// -----------------------------
		// OK button
		// -----------------------------
		mBtnOk = (ImageView) view.findViewById(R.id.btn_ok);
		// OK starts disabled and dimmed to 0.3 alpha. Only the checkbox listener below enables it.
		mBtnOk.setEnabled(false);
		mBtnOk.setAlpha(0.3f);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {

					AppSiteApplication application = (AppSiteApplication) getActivity().getApplication();
					// Passes the region code read from the application straight back to its own
					// setter, so the stored value stays the same.
					application.setRegionCode(application.getRegionCode());

					mListener.onAgreementOkClicked();
				}
			}
		});

		// -----------------------------
		// Back button
		// -----------------------------
		ImageView btnBack = (ImageView) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// -----------------------------
		// Checkbox for Agreement
		// -----------------------------
		CheckBox checkboxAgreement = (CheckBox) view.findViewById(R.id.chkbox_agreement);
		checkboxAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking restores the initial disabled, dimmed state, so OK works only while
				// the box stays checked.
				if (isChecked) {
					mBtnOk.setEnabled(true);
					mBtnOk.setAlpha(1.0f);
				} else {
					mBtnOk.setEnabled(false);
					mBtnOk.setAlpha(0.3f);
				}
			}
		});

		// -----------------------------
		// Link html for Agreement
		// -----------------------------
		Button btnAgreementConfirm = (Button) view.findViewById(R.id.btn_agreement_confirm);
		btnAgreementConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://terms.example/information/appmarket/terms_of_service.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// No check is made for an app that can handle the URI; startActivity throws
				// ActivityNotFoundException when none exists.
				startActivity(intent);
			}
		});

		// -----------------------------
		// Set current fragment
		// -----------------------------
		AppSiteApplication appSiteApplication = (AppSiteApplication) getActivity().getApplication();
		// onCreateView runs again when this fragment's view is recreated, for example after
		// returning through the back stack, so the registration is refreshed then too.
		appSiteApplication.setCurrentFragment(this);

		return view;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Opening transits use the right_in animation and closing transits use right_out. Any
		// other transit value falls back to the default handling.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			return AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
		} else {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
	}

	public void onBackPressed() {
		FragmentManager manager = getFragmentManager();
		// popBackStack is asynchronous and does nothing when the back stack is empty.
		manager.popBackStack();
	}
}
