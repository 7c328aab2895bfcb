/*
 * Lets the user pick how many hours from now a firmware update should start, shows a preview of
 * the start and end times, and hands the chosen start time to the application object. The activity
 * must implement OnFwUpdateScheduleClickListener; onAttach enforces this, and the run button calls
 * it after storing the time. The text watcher on the hours field is the only place that enables
 * the run button, so the button's state always follows the last edit. The start time is rounded to
 * a whole hour in three places with the same rule, so the preview and the stored value agree.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;

public class FwUpdateScheduleFragment extends Fragment {

	/**
	 * Set in onAttach; the run button does nothing while this is null.
	 */
	private OnFwUpdateScheduleClickListener mListener;

	private TextView mScheduleTimeText;
	private EditText mStartTimeText;
	private Button mBtnRun;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time instead of at the first click, so a host activity without the
		// callback is caught at once.
		if (!(activity instanceof OnFwUpdateScheduleClickListener)) {
			throw new ClassCastException("activity is not implement OnFwUpdateScheduleClickListener.");
		} else {
			mListener = (OnFwUpdateScheduleClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.f_dialog01_timer, container, false);

		TextView guidanceText = (TextView) root.findViewById(R.id.text_guidance);
		guidanceText.setText(R.string.Zoo_Chth_Dev_01_00010);

		Button btnA = (Button) root.findViewById(R.id.btnA);
		btnA.setText(R.string.Zoo_Chth_Dev_01_00005);
		btnA.setVisibility(View.VISIBLE);
		btnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same back-stack pop as onBackPressed, so the cancel button and back
				// navigation leave the screen the same way.
				onBackPressed();
			}
		});

		mBtnRun = (Button) root.findViewById(R.id.btnB);
		mBtnRun.setText(R.string.Zoo_Chth_Dev_01_00007);
		mBtnRun.setVisibility(View.VISIBLE);
		mBtnRun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
					// Rounds to the nearest whole hour: minutes 0–29 go back to the top of the
					// hour and 30–59 go forward to the next one. For example, 14:45 gains 15
					// minutes and becomes 15:00.
					if (cal.get(Calendar.MINUTE) >= 0 && cal.get(Calendar.MINUTE) <= 29) {
						cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE));
					} else {
						cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
					}
					// SECONDのクリア
					cal.add(Calendar.SECOND, -cal.get(Calendar.SECOND));
					// 時間の加算
					cal.add(Calendar.HOUR, Integer.parseInt(mStartTimeText.getText().toString()));

					System.out.println(cal.getTime());
					// Stores the time before notifying the listener, so the listener can read it
					// from the application.
					app.setFwUpdateStartTime(cal);

					mListener.onFwUpdateScheduleClicked();
				}
			}
		});

		mStartTimeText = (EditText) root.findViewById(R.id.text_start_time);
		mStartTimeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty, non-digit or zero input disables the run button and leaves the last
				// preview text as it was.
				if (!TextUtils.isEmpty(mStartTimeText.getText())
						&& TextUtils.isDigitsOnly(mStartTimeText.getText())
						&& Integer.parseInt(mStartTimeText.getText().toString()) > 0) {
					mBtnRun.setEnabled(true);
					mBtnRun.setAlpha(1.0f);
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
					if (cal.get(Calendar.MINUTE) >= 0 && cal.get(Calendar.MINUTE) <= 29) {
						cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE));
					} else {
						cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
					}
					cal.add(Calendar.HOUR, Integer.parseInt(mStartTimeText.getText().toString()));
					Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
					// 終了時刻は開始から3時間後
					calEnd.setTimeInMillis(cal.getTimeInMillis() + 10800000L);

					String startHourStr = "";
					String endHourStr = "";
					// Builds a 12-hour label. Calendar.HOUR reports 0 for midnight and noon, so
					// that case is shown as 12. For example, 00:00 gives "AM12:00" and 13:00 gives
					// "PM1:00".
					if (cal.get(Calendar.AM_PM) == Calendar.AM) {
						startHourStr = "AM" + cal.get(Calendar.HOUR) + ":"
								+ String.format("%1$02d", cal.get(Calendar.MINUTE));
						if (cal.get(Calendar.HOUR) == 0) {
							startHourStr = "AM12:" + String.format("%1$02d", cal.get(Calendar.MINUTE));
						}
					} else {
						startHourStr = "PM" + cal.get(Calendar.HOUR) + ":"
								+ String.format("%1$02d", cal.get(Calendar.MINUTE));
						if (cal.get(Calendar.HOUR) == 0) {
							startHourStr = "PM12:" + String.format("%1$02d", cal.get(Calendar.MINUTE));
						}
					}
					if (calEnd.get(Calendar.AM_PM) == Calendar.AM) {
						endHourStr = "AM" + calEnd.get(Calendar.HOUR) + ":"
								+ String.format("%1$02d", calEnd.get(Calendar.MINUTE));
						if (calEnd.get(Calendar.HOUR) == 0) {
							endHourStr = "AM12:"
									+ String.format("%1$02d", calEnd.get(Calendar.MINUTE));
						}
					} else {
						endHourStr = "PM" + calEnd.get(Calendar.HOUR) + ":"
								+ String.format("%1$02d", calEnd.get(Calendar.MINUTE));
						if (calEnd.get(Calendar.HOUR) == 0) {
							endHourStr = "PM12:"
									+ String.format("%1$02d", calEnd.get(Calendar.MINUTE));
						}
					}
					// The month is zero-based in Calendar, so one is added before formatting.
					mScheduleTimeText.setText(getString(R.string.Zoo_Chth_Dev_01_00012,
							cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), startHourStr, endHourStr));
				} else {
					mBtnRun.setEnabled(false);
					mBtnRun.setAlpha(0.3f);
				}
			}
		});

		// Must be assigned before the setText below, because that setText fires afterTextChanged,
		// which writes to this view.
		mScheduleTimeText = (TextView) root.findViewById(R.id.text_schedule_time);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		if (cal.get(Calendar.MINUTE) >= 0 && cal.get(Calendar.MINUTE) <= 29) {
			cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE));
		} else {
			cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
		}
		if (cal.get(Calendar.HOUR_OF_DAY) == 24) {
			mStartTimeText.setText("24");
		} else {
			// The default offset lands the start on the next midnight after rounding. For example,
			// 21:40 rounds to 22:00 and gives 2. 23:45 rounds to 0:00 the next day and gives 24.
			mStartTimeText.setText(String.valueOf(24 - cal.get(Calendar.HOUR_OF_DAY)));
		}

		AppSiteApplication app = (AppSiteApplication) getActivity().getApplication();
		app.setCurrentFragment(this);

		return root;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A fade transaction fades in on enter but slides right on exit. A close transaction also
		// slides right.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_FADE) {
			if (enter) {
				return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			} else {
				return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
			}
		} else if(transit==FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
		}

		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	public void onBackPressed(){
		// Pops every entry down to and including the one named "SplashScreenFragment", not just
		// this fragment's entry.
		getFragmentManager().popBackStack("SplashScreenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Called after the run button has stored the start time in the application object.
	 */
	public interface OnFwUpdateScheduleClickListener {
		public void onFwUpdateScheduleClicked();
	}
}
