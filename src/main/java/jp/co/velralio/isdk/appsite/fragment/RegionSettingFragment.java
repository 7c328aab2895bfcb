/*
 * Shows a setup screen with the region chosen in the application object and a dealer-code field,
 * and leads on to the region list or the agreement screen. The field stays non-focusable until it
 * is tapped. Tapping unlocks it and opens the soft keyboard. Enter, IME Done or the next button
 * run dealerCodeChanged, which checks the entry against the current region and locks the field
 * again. exCodeCurrent holds the stored code and exCodeInput holds the last accepted entry, which
 * is written back into the field on rollback, pause or an invalid entry. skbOpened records whether
 * this fragment opened the keyboard, and mNextScreen picks the slide animations.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.common.WindowUtil;

public class RegionSettingFragment extends Fragment {
	/**
	 *  Listener for dealer code error.
	 *
	 */
	public interface OnDealerCodeInputErrorListener {
		/**
		 * Called by dealerCodeChanged only after CodeGenerator.check rejects a non-empty entry and
		 * the field has been reset to exCodeInput.
		 */
		public void onDealerCodeInputError();
	}

	/**
	 * Set true by the next button and back to false by onBackPressed; onCreateAnimation reads it
	 * to choose the right_* or left_* animations.
	 */
	private boolean mNextScreen = false;
	private ImageView mBtnNext;
	private EditText mTextDealerCode;
	private OnDealerCodeInputErrorListener mListener;
	/**
	 * The dealer code as last read from or written to the application; the next button writes only
	 * when the accepted entry differs from it.
	 */
	private String exCodeCurrent = null;	// saved
	/**
	 * Last entry accepted by dealerCodeChanged, an empty string included; it is restored into the
	 * field on an invalid entry, rollback or pause.
	 */
	private String exCodeInput = null;		// validated
	/**
	 * True only after showSoftKeyboard asked for the keyboard; hideSoftKeyboard returns early
	 * while it is false.
	 */
	private boolean skbOpened = false;

	public RegionSettingFragment() {
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Failing here at attach time is what lets dealerCodeChanged call mListener without a null
		// check.
		if(activity instanceof OnDealerCodeInputErrorListener) {
			mListener = (OnDealerCodeInputErrorListener)activity;
		}else {
			throw new ClassCastException("activity is not implement OnDealerCodeInputErrorListener.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppSiteApplication appSiteApplication = (AppSiteApplication)getActivity().getApplication();
		
		final View root = inflater.inflate(R.layout.fragment_region_setting, container, false);
		
		ViewTreeObserver vto = root.getViewTreeObserver();
		// Runs on every layout pass. When this fragment opened the keyboard and the visible
		// display frame height equals the content height from WindowUtil, the field is made
		// non-focusable again and skbOpened is cleared.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        root.getWindowVisibleDisplayFrame(r);
		        int contetHeight = WindowUtil.getContetHeight(getActivity());
		        int rectHeight = r.height();
		        if(skbOpened){
		        	if(contetHeight == rectHeight){
			        	if (mTextDealerCode != null) {
							// Disable edit text field.
			        		enableEditText(mTextDealerCode, false);
							skbOpened = false;
						}
		        	}
		        }
		    }
		});

		ImageView wizardstep02Icon = (ImageView) root.findViewById(R.id.icon_wizardstep_02);
		wizardstep02Icon.setEnabled(false);

		// btnRegion
		Button btnRegion = (Button) root.findViewById(R.id.btn_region);
		// Hides the keyboard and locks the field, then replaces this fragment with
		// RegionListFragment; the transaction is added to the back stack, so popping it returns
		// here.
		btnRegion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTextDealerCode.getWindowToken(), 0);
                
			    if (mTextDealerCode != null) {
					// Disable edit text field.
			    	enableEditText(mTextDealerCode, false);
					skbOpened = false;
				}
                
        		FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.addToBackStack("RegionSettingFragment");
				transaction.replace(R.id.container, new RegionListFragment(),"RegionList");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();
            }
		});

		// textRegion
		TextView textRegion = (TextView) root.findViewById(R.id.text_region);
		String[] regionNames = getResources().getStringArray(R.array.region_names);
		String[] regionCodes = getResources().getStringArray(R.array.region_codes);
		// Finds the application's region code in region_codes and shows the name at the same index
		// of region_names, so the two arrays must line up by index; with no match the text view
		// keeps its layout text.
		for (int i=0; i<regionCodes.length; i++) {
			if (regionCodes[i].equals(appSiteApplication.getRegionCode())) {
				textRegion.setText(regionNames[i]);
				break;
			}
		}
		// ExCode
		exCodeCurrent = exCodeInput = appSiteApplication.getDealerCode();

		// textDealerCode
		mTextDealerCode = (EditText) root.findViewById(R.id.text_dealer_code);
		mTextDealerCode.setText(exCodeCurrent);
		mTextDealerCode.clearFocus();
		mTextDealerCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the default Done handling continue after the check.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String result = v.getEditableText().toString();
					dealerCodeChanged(result);
				}
				return false;
			}
		});

		mTextDealerCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSoftKeyboard(mTextDealerCode);
			}
		});
		
		// Only the ACTION_UP of Enter is consumed; key-down events and all other keys return false
		// and reach the field normally.
		mTextDealerCode.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(event.getAction()){
				case KeyEvent.ACTION_UP:
					switch (keyCode){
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
		
		// The field starts locked, so it becomes editable only through the click listener's
		// showSoftKeyboard.
		enableEditText(mTextDealerCode, false);	// Disable edit text field.
		
		// btnBack
		ImageView btnBack = (ImageView) root.findViewById(R.id.btn_back);
		// The last accepted code is restored before hiding the keyboard and popping the back
		// stack, so text typed but not yet checked is dropped.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rollbackDealerCode();
				hideSoftKeyboard(mTextDealerCode);
				onBackPressed();
			}
		});

		// btnNext
		mBtnNext = (ImageView) root.findViewById(R.id.btn_next);
		// mNextScreen is set before the transaction so onCreateAnimation picks the left_*
		// animations. An accepted code that differs from exCodeCurrent is written to the
		// application, and both fields are reloaded from it. A rejected code keeps the user here,
		// because dealerCodeChanged has already reset the field and notified the listener.
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mNextScreen = true;
				hideSoftKeyboard(mTextDealerCode);	// Hide the soft keyboard.
				String result = mTextDealerCode.getText().toString();
				boolean isValidDealerCode = dealerCodeChanged(result);
				
				if(isValidDealerCode) {
					if (!result.equals(exCodeCurrent)) {
						AppSiteApplication appSiteApplication = (AppSiteApplication)getActivity().getApplication();
						appSiteApplication.setDealerCode(mTextDealerCode.getText().toString());
						exCodeCurrent = exCodeInput = appSiteApplication.getDealerCode();
						Log.i("AppSite", "Dealer code ["+appSiteApplication.getDealerCode()+"] saved.");
					}

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.addToBackStack("RegionSettingFragment");
					transaction.replace(R.id.container, new AgreementFragment(), "Agreement");
                	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
				}
			}
		});

		appSiteApplication.setCurrentFragment(this);

		return root;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter ,int nextAnim) {
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			if (! mNextScreen) {
				return AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
			} else {
				return AnimationUtils.loadAnimation(getActivity(), R.anim.left_out);
			}
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			if (! mNextScreen) {
				return AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
			} else {
				return AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
			}
		} else {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
	}
	
	/**
	 * Hides the keyboard through the input method manager directly rather than through
	 * hideSoftKeyboard, so it does not depend on skbOpened. It then pops the back stack and clears
	 * mNextScreen.
	 */
	public void onBackPressed() {
		// Hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTextDealerCode.getWindowToken(), 0);
		// Pop the back stack.
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
		mNextScreen = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Moves focus onto the next button so the dealer-code field is not focused when the screen
		// returns.
		if (mBtnNext != null){
			mBtnNext.requestFocusFromTouch();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hide the soft keyboard.
		if (mTextDealerCode != null) {
			// hideSoftKeyboard must run before skbOpened is cleared, because it returns early once
			// the flag is false; any unchecked text is then replaced by exCodeInput.
			hideSoftKeyboard(mTextDealerCode);
			mTextDealerCode.setText(exCodeInput);
			enableEditText(mTextDealerCode, false);
			skbOpened = false;
		}
	}
	
	/**
	 * Enable or disable EditText field.
	 * @param editText
	 * @param enabled
	 */
	private void enableEditText(EditText editText, boolean enabled) {
		// Clearing both focus flags is what locks the field; it still takes clicks, which is how
		// the click listener reaches showSoftKeyboard.
		if (editText != null) {
			editText.setFocusable(enabled);
			editText.setFocusableInTouchMode(enabled);
		}
	}

	/**
	 * Display the Soft keyboard.
	 * @param editText
	 */
	private void showSoftKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}
		
		// The field is unlocked and the cursor moved to the end before the activity and
		// input-manager checks. Without an activity the field is left editable, but skbOpened
		// stays false.
		enableEditText(editText, true);		// enable editing the text field.
		editText.requestFocus();			// display a cursor
		editText.setSelection(editText.getText().length());		// cursor set to end of text.
		Activity activity = super.getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		skbOpened = true;
	}

	/**
	 * Hide the soft keyboard.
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
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		skbOpened = false;
	}
	
	/**
	 * Rollback to previous dealer code.
	 */
	private void rollbackDealerCode() {
		// Unlike onPause this leaves skbOpened untouched; the back button clears it through the
		// hideSoftKeyboard call that follows.
		if (mTextDealerCode != null) {
			mTextDealerCode.setText(exCodeInput);
			enableEditText(mTextDealerCode, false);
		}
	}
	
	/**
	 * Called when dealer code changed.
	 * @param result
	 */
	private boolean dealerCodeChanged(String result) {
		
		// A non-empty entry is checked with CodeGenerator.check against the application's current
		// region code. An empty string skips the check and is accepted. Example: with exCodeInput
		// "A1", a rejected "B2" puts "A1" back in the field, notifies the listener and returns
		// false, leaving exCodeInput unchanged. An accepted "C3" becomes exCodeInput and the
		// method returns true.
		if (result==null) {
			return false;
		}
		
		// If the inputted Dealer code is empty, it doesn't need validation.
		if(result.length() > 0) {
			String regionCode = ((AppSiteApplication)getActivity().getApplication()).getRegionCode();
			Log.d("AppSite","regionCode="+regionCode+", result="+result);
			boolean isValidInput = CodeGenerator.check(result, regionCode);
			if (!isValidInput) {

				// If the inputted code is invalid, roll back to the last accepted code.
				Log.w("AppSite", "Invalid code ["+result+"]");
				mTextDealerCode.setText(exCodeInput);
				mListener.onDealerCodeInputError();
				enableEditText(mTextDealerCode, false);		// Disable edit text field.
				return false;
					
			}
		}
		// Save valid input code.
		exCodeInput = result;
		Log.i("AppSite", "Dealer code is set ["+result+"]");

		if (mTextDealerCode != null) {
			enableEditText(mTextDealerCode, false);	// Disable edit text field.
			skbOpened = false;
		}
		
		return true;
	}
}
