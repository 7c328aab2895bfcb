/*
 * Shows an edit screen for the region and dealer code, which finishes the activity once the
 * entered code is accepted. The field is locked until tapped. dealerCodeChanged checks entries
 * through CodeGenerator.check against the current region. exCodeInput keeps the last accepted
 * value, exCodeCurrent keeps the stored one, and skbOpened tracks whether this fragment opened the
 * keyboard. Region editing starts dimmed and unclickable, and every onResume locks it again and
 * sends an ordered broadcast asking for a state value. The result receiver unlocks region editing
 * only when the reply reports success and its limit_func_sys value has the 128 bit clear.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.common.WindowUtil;

public class RegionSettingModifyFragment extends Fragment {
	/**
	 * Listener for dealer code error.
	 * 
	 */
	public interface OnDealerCodeInputErrorListener {
		/**
		 * Called only after a non-empty entry fails CodeGenerator.check and the field has been
		 * reset to exCodeInput.
		 */
		public void onDealerCodeInputError();
	}

	/**
	 * Read by onCreateAnimation to choose between the right_* and left_* animations.
	 */
	private boolean mNextScreen = false;
	private EditText mTextDealerCode;
	/**
	 * Given focus at creation and on each resume, so the locked dealer-code field is not focused.
	 */
	private ImageButton btnReturn;
	private OnDealerCodeInputErrorListener mListener;
	/**
	 * The dealer code as last read from or written to the application; the return button saves
	 * only an accepted entry that differs from it.
	 */
	private String exCodeCurrent = null; // saved
	/**
	 * Last entry accepted by dealerCodeChanged, an empty string included; it is written back into
	 * the field on rejection and on pause.
	 */
	private String exCodeInput = null; // validated
	/**
	 * True only after showSoftKeyboard asked for the keyboard; hideSoftKeyboard does nothing while
	 * it is false.
	 */
	private boolean skbOpened = false;

	/**
	 * Container whose alpha enableRegionCode changes; modifyRegionButton's clickability follows
	 * the same switch.
	 */
	private View modifyRegion;
	private Button modifyRegionButton;

	public RegionSettingModifyFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time is what lets dealerCodeChanged call mListener without a null
		// check.
		if (activity instanceof OnDealerCodeInputErrorListener) {
			mListener = (OnDealerCodeInputErrorListener) activity;
		} else {
			throw new ClassCastException(
					"activity is not implement OnDealerCodeInputErrorListener.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppSiteApplication appSiteApplication = (AppSiteApplication) getActivity()
				.getApplication();

		final View root = inflater.inflate(
				R.layout.fragment_region_setting_modify, container, false);

		ViewTreeObserver vto = root.getViewTreeObserver();
		// On each layout pass, when this fragment opened the keyboard and the visible frame height
		// equals WindowUtil's content height, the field is locked again and skbOpened cleared.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int contetHeight = WindowUtil.getContetHeight(getActivity());
				int rectHeight = r.height();
				if (skbOpened) {
					if (contetHeight == rectHeight) {
						if (mTextDealerCode != null) {
							// Disable edit text field.
							enableEditText(mTextDealerCode, false);
							skbOpened = false;
						}
					}
				}
			}
		});

		// btnRegion
		modifyRegionButton = (Button) root.findViewById(R.id.btn_region_modify);
		// Can fire only while enableRegionCode has made the button clickable. It hides the
		// keyboard, locks the field and replaces this fragment with RegionListFragment on the back
		// stack.
		modifyRegionButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mTextDealerCode.getWindowToken(), 0);

				if (mTextDealerCode != null) {
					// Disable edit text field.
					enableEditText(mTextDealerCode, false);
					skbOpened = false;
				}

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.addToBackStack("RegionSettingModifyFragment");
				transaction.replace(R.id.container,
						new RegionListFragment(), "RegionList");
				transaction
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();

			}
		});

		// textRegion
		TextView textRegion = (TextView) root
				.findViewById(R.id.text_region_modify);
		String[] regionNames = getResources().getStringArray(
				R.array.region_names);
		String[] regionCodes = getResources().getStringArray(
				R.array.region_codes);

		// Looks up the application's region code in region_codes and shows the name at the same
		// index of region_names; with no match the layout text stays.
		for (int i = 0; i < regionCodes.length; i++) {
			if (regionCodes[i].equals(appSiteApplication.getRegionCode())) {
				textRegion.setText(regionNames[i]);
				break;
			}
		}

		// ExCode
		exCodeCurrent = exCodeInput = appSiteApplication.getDealerCode();

		// textDealerCode
		mTextDealerCode = (EditText) root
				.findViewById(R.id.text_dealer_code_modify);
		mTextDealerCode.setText(exCodeCurrent);
		mTextDealerCode.clearFocus();
		mTextDealerCode
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String result = v.getEditableText().toString();
							dealerCodeChanged(result);
						}
						// Returning false lets the default Done handling continue after the check.
						return false;
					}
				});

		mTextDealerCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSoftKeyboard(mTextDealerCode);
			}
		});

		mTextDealerCode.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_UP of Enter is consumed; every other event returns false and
				// reaches the field.
				switch (event.getAction()) {
				case KeyEvent.ACTION_UP:
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						String result = mTextDealerCode.getText().toString();
						dealerCodeChanged(result);
						return true;
					default:
						break;
					}
				default:
					break;
				}
				return false;
			}
		});

		// Locked at start so the field becomes editable only through showSoftKeyboard.
		enableEditText(mTextDealerCode, false); // Disable edit text field.

		// btnReturn
		btnReturn = (ImageButton) root.findViewById(R.id.returnButton);
		btnReturn.requestFocusFromTouch();
		// The activity finishes only when dealerCodeChanged accepts the entry. Example: with "A1"
		// stored and an empty field, the check is skipped and true is returned. Because "" differs
		// from "A1", setDealerCode("") runs before finish.
		btnReturn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String result = mTextDealerCode.getText().toString();
				boolean isValidDealerCode = dealerCodeChanged(result);

				if (isValidDealerCode) {
					if (!result.equals(exCodeCurrent)) {
						AppSiteApplication appSiteApplication = (AppSiteApplication) getActivity()
								.getApplication();
						appSiteApplication.setDealerCode(mTextDealerCode
								.getText().toString());
						exCodeCurrent = exCodeInput = appSiteApplication
								.getDealerCode();
						Log.i("AppSite", "Dealer code ["
								+ appSiteApplication.getDealerCode()
								+ "] saved.");
					}
					getActivity().finish();
				}
			}
		});

		// if logged in as a CE, the region agency can be changed.
		modifyRegion = root.findViewById(R.id.modify_region);
		// Must come after setOnClickListener, since attaching the click listener makes the button
		// clickable again; the broadcast reply sent from onResume decides the final state.
		enableRegionCode(false); // Disable to modify RegionAgency at first.

		appSiteApplication.setCurrentFragment(this);

		return root;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Example: with mNextScreen false an OPEN transition loads right_in and CLOSE loads
		// right_out; other transits, such as the FADE to the region list, use the default.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			if (!mNextScreen) {
				return AnimationUtils.loadAnimation(getActivity(),
						R.anim.right_in);
			} else {
				return AnimationUtils.loadAnimation(getActivity(),
						R.anim.left_out);
			}
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			if (!mNextScreen) {
				return AnimationUtils.loadAnimation(getActivity(),
						R.anim.right_out);
			} else {
				return AnimationUtils.loadAnimation(getActivity(),
						R.anim.left_in);
			}
		} else {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hide the soft keyboard.
		if (mTextDealerCode != null) {
			// The hide has to run before skbOpened is cleared, since it returns early once the
			// flag is false; unchecked text is then replaced by exCodeInput.
			hideSoftKeyboard(mTextDealerCode);
			mTextDealerCode.setText(exCodeInput);
			enableEditText(mTextDealerCode, false);
			skbOpened = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (btnReturn != null) {
			btnReturn.requestFocusFromTouch();
		}
		// Relocks region editing before every request, so it stays locked when the reply reports
		// failure or no activity is attached.
		enableRegionCode(false); // Disable to modify RegionAgency at first.
		sendRequestCerStateSys();
	}

	/**
	 * Enable or disable EditText field.
	 * 
	 * @param editText
	 * @param enabled
	 */
	private void enableEditText(EditText editText, boolean enabled) {
		// Clearing both focus flags locks the field while it still takes clicks, which is how
		// showSoftKeyboard is reached.
		if (editText != null) {
			editText.setFocusable(enabled);
			editText.setFocusableInTouchMode(enabled);
		}
	}

	/**
	 * Display the Soft keyboard.
	 * 
	 * @param editText
	 */
	private void showSoftKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}

		// The field is unlocked and the cursor placed at the end even when no activity or input
		// manager is available; in that case skbOpened stays false.
		enableEditText(editText, true); // enable editing the text field.
		editText.requestFocus(); // display a cursor
		editText.setSelection(editText.getText().length()); // cursor set to end
															// of text.
		Activity activity = super.getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		inputMethodManager.showSoftInput(editText,
				InputMethodManager.SHOW_IMPLICIT);
		skbOpened = true;
	}

	/**
	 * Hide the soft keyboard.
	 * 
	 * @param editText
	 */
	private void hideSoftKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}
		// Skips the hide unless this fragment opened the keyboard.
		if (!skbOpened) {
			return;
		}
		Activity activity = super.getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		skbOpened = false;
	}

	/**
	 * Called when dealer code changed.
	 * 
	 * @param result
	 */
	private boolean dealerCodeChanged(String result) {
		// A non-empty entry is checked against the application's current region code. On rejection
		// the field gets exCodeInput back, the listener is notified and false is returned with
		// exCodeInput unchanged. An empty string skips the check and is accepted as the new
		// exCodeInput.
		if (result == null) {
			return false;
		}

		// If the inputted Dealer code is empty, it doesn't need validation.
		if (result.length() > 0) {
			String regionCode = ((AppSiteApplication) getActivity()
					.getApplication()).getRegionCode();
			Log.d("AppSite", "regionCode=" + regionCode
					+ ", result=" + result);
			boolean isValidInput = CodeGenerator.check(result, regionCode);
			if (!isValidInput) {

				// If the inputted code is invalid, roll back to the last
				// accepted code.
				Log.w("AppSite", "Invalid code [" + result + "]");
				mTextDealerCode.setText(exCodeInput);
				mListener.onDealerCodeInputError();
				enableEditText(mTextDealerCode, false); // Disable edit text
														// field.
				return false;

			}
		}
		// Save valid input code.
		exCodeInput = result;
		Log.i("AppSite", "Dealer code is set [" + result + "]");

		if (mTextDealerCode != null) {
			enableEditText(mTextDealerCode, false); // Disable edit text field.
			skbOpened = false;
		}

		return true;
	}

	/**
	 * Enable or disable modifying the region. Changes modifyRegion's alpha
	 * and the clickable status of its button.
	 * 
	 * @param enable
	 */
	private void enableRegionCode(boolean enable) {
		// Does nothing before onCreateView has found modifyRegion; enabled shows it at alpha 1.0,
		// disabled at 0.5.
		if (modifyRegion != null) {
			if (enable) {
				modifyRegion.setAlpha(1.0f);
			} else {
				modifyRegion.setAlpha(0.5f);
			}
			if (modifyRegionButton != null) {
				modifyRegionButton.setClickable(enable);
			}
		}
	}

	/**
	 * cerStateReceiver is the result receiver of an ordered broadcast, so it runs after the
	 * receivers have had the broadcast and reads the result extras they left.
	 * getResultExtras(true) yields an empty bundle when none was set, so "result" reads false and
	 * region editing stays locked.
	 */
	private void sendRequestCerStateSys() {
		// Used as the default for limit_func_sys. Because 0 has the 128 bit clear, a successful
		// reply without that key unlocks region editing. Example: 130 & 128 = 128 keeps it locked,
		// while 2 & 128 = 0 unlocks it.
		final int abort = 0;
		BroadcastReceiver cerStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = getResultExtras(true);
				boolean intentResult = bundle.getBoolean("result", false);
				if (intentResult == false) {
					Log.e("AppSite",
							"Failed to get CER_STATE_SYS. Considered not to be a CE...");
					enableRegionCode(false);
					return;
				}

				int limitFuncSys = bundle.getInt("limit_func_sys", abort);
				if ((limitFuncSys & 128) == 128) {
					Log.i("AppSite", "Not logged in as a CE.");
					enableRegionCode(false);
				} else {
					Log.i("AppSite", "Logged in as a CE.");
					enableRegionCode(true);
				}
			}
		};

		Activity activity = super.getActivity();
		if (activity != null) {
			// With a null scheduler the result receiver runs on the main thread, so
			// enableRegionCode can touch the views. The initial result code is 0, with no initial
			// data or extras.
			Intent intent = new Intent("jp.co.velralio.advop.auth.CER_STATE_ASK");
			intent.putExtra("kind", "sys");
			// Only holders of the platform's command permission receive the request, so no
			// other app can answer it.
			activity.sendOrderedBroadcast(intent,
					"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
					cerStateReceiver, null, 0, null, null);
		} else {
			// No request is sent here, so region editing keeps the locked state set just before
			// the call.
			Log.w("AppSite",
					"Activity is null. Considered not to be a CE...");
		}
	}

}
