/*
 * Shows up to six region radio buttons filled from the region_names and region_codes resource
 * arrays, with the application's current region preselected. OK saves the checked button's code to
 * the application and pops the back stack; Cancel only pops. Each button's tag carries its region
 * code, which links the list built in createRadioButtons to the OK handler.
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
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.widget.TableRadioGroup;

public class RegionListFragment extends Fragment {

	/**
	 * Set in createRadioButtons and read by the OK handler.
	 */
	TableRadioGroup mRadioButtonGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_region_list,
				container, false);
		TextView title = (TextView)rootView.findViewById(R.id.txt_window_title);
		title.setText(R.string.Zoo_Chth_Dev_01_00030);

		Button btnOk = (Button)rootView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioButton rb = (RadioButton)mRadioButtonGroup.findViewById(
						mRadioButtonGroup.getCheckedRadioButtonId());
				AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();
				// The tag was set to the matching region_codes entry in createRadioButtons.
				app.setRegionCode((String)rb.getTag());
				onBackPressed();
			}
		});

		Button btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		createRadioButtons(rootView);
		AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();
		app.setCurrentFragment(this);

		return rootView;
	}

	public void createRadioButtons(View rootView) {
		int[] radioIds = new int[] {
	             R.id.radiobutton_1, R.id.radiobutton_2, R.id.radiobutton_3,
	             R.id.radiobutton_4, R.id.radiobutton_5, R.id.radiobutton_6
	         };
		String[] regionNames = super.getResources().
				getStringArray(R.array.region_names);
		String[] regionCodes = super.getResources().
				getStringArray(R.array.region_codes);

		AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();
		mRadioButtonGroup = (TableRadioGroup)rootView.findViewById(
				R.id.radio_group_region);

		// The loop stops at the shorter of the names array and the six button ids. Codes are read
		// by the same index, so region_codes must be at least as long as region_names.
		for(int i = 0; i < regionNames.length && i < radioIds.length; i++) {
			RadioButton rb = (RadioButton)rootView.findViewById(radioIds[i]);
			// The first id missing from the layout ends the loop, and later regions are not shown.
			if(rb == null) {
				break;
			}
			rb.setText(regionNames[i]);
			rb.setTag(regionCodes[i]);
			rb.setVisibility(View.VISIBLE);

			// Preselects the button whose code equals the application's region. If no code
			// matches, nothing is checked.
			if(app.getRegionCode().equals(regionCodes[i])) {
				mRadioButtonGroup.check(radioIds[i]);
			}
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Only fade transactions get custom animations; all others use the default.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_FADE) {
			if (enter) {
				return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			} else {
				return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			}
		}

		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	public void onBackPressed(){
		FragmentManager manager = getFragmentManager();
		// Pops only the top back-stack entry, returning to whatever screen opened this list.
		manager.popBackStack();
	}

}
