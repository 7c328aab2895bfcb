/*
 * Presents the automatic update settings screen: an on/off radio group, a text showing the update
 * hour range, and a button that opens a dialog for picking the start hour. Each setting is held
 * twice, once as the stored value read from AppSiteSettings and once as the user's current choice.
 * Edits change only the choice. Pressing return writes back the values that differ, broadcasts a
 * notice if any did, and finishes the activity. The inner dialog keeps its own working hour, which
 * reaches the choice only on OK. One click listener serves both the screen and the dialog by
 * switching on view ids, and a layout listener watches the window height to keep keyboard state in
 * step.
 */
package jp.co.velralio.isdk.appsite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.velralio.isdk.appsite.R;
import jp.co.velralio.isdk.appsite.application.AppSiteApplication;
import jp.co.velralio.isdk.appsite.common.WindowUtil;
import jp.co.velralio.isdk.appsite.kitting.AppSiteSettings;

public class AutoUpdateSettingFragment extends Fragment{


    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay
     * even though it does nothing.
     */
    public AutoUpdateSettingFragment(){
    }

    
    private static final String TAG = "AppSite";
    
    private View rootView = null;
    
    /**
     * The Current fields hold what was stored when the view was created, and the Selected fields
     * hold the user's edits. saveSetting writes only the fields where the two differ, so keep each
     * pair assigned together at load time.
     */
    private boolean autoUpdateCurrent = false;
    private int autoUpdateTimeCurrent = 1;
    private boolean autoUpdateSelected = false;
    private int autoUpdateTimeSelected = 1;

    
    /**
     * The whole time row, dimmed to half alpha while auto update is off.
     */
    private View autoUpdateTimeView = null;
    private TextView autoUpdateTimeText = null;
    private Button autoUpdateTimeButton = null;
    /**
     * Null whenever no dialog is open. Every dialog-related handler checks this before using it.
     */
    private AutoUpdateTimeDialog autoUpdateTimeDialog = null;
    /**
     * Set true once showSoftInput has been issued and false once hideSoftInputFromWindow has been
     * called. The layout listener reads it to decide whether to resync.
     */
    private boolean skbOpened = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      
        // Requires the application class to be AppSiteApplication, or this cast throws.
        AppSiteApplication appSiteApplication = (AppSiteApplication)getActivity().getApplication();
        
        // The third argument is false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_auto_update_setting, container, false);
        
        // These listener instances are shared: every button on the screen routes to one click
        // handler that switches on the view id.
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = createOnCheckedChangeListener();
        OnClickListener onClickListener             = createOnClickListener();
        OnGlobalLayoutListener onGlobalLayoutListener       = createOnGlobalLayoutListener();
        
        AppSiteSettings appSiteSettings = getAppSiteSettings();
        
        // Both fields start from the stored value, so saveSetting reports no change unless the
        // user actually edits.
        autoUpdateCurrent = autoUpdateSelected = appSiteSettings.getAutoUpate();
        
        RadioGroup autoUpdateRadio = (RadioGroup)rootView.findViewById(R.id.auto_update_radio);
        if( autoUpdateRadio != null ){
            // The initial check is applied before the listener is attached, so it does not run the
            // change handler.
            autoUpdateRadio.check( autoUpdateCurrent? R.id.auto_update_on : R.id.auto_update_off);
            autoUpdateRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        autoUpdateTimeCurrent = autoUpdateTimeSelected = appSiteSettings.getAutoUpdateTime();
        
        //for Set Auto Update Time Dialog
        autoUpdateTimeButton = (Button)rootView.findViewById(R.id.auto_update_time_button);
        if( autoUpdateTimeButton != null ){
            autoUpdateTimeButton.setOnClickListener(onClickListener);
        }
        
        autoUpdateTimeText = (TextView)rootView.findViewById(R.id.auto_update_time_text);
        // This must come after the assignment on the earlier line that loads the hour, because the
        // text is built from autoUpdateTimeSelected.
        updateAutoUpdateTimeText();
        
        autoUpdateTimeView = rootView.findViewById(R.id.auto_update_time);
        // This must run after the row and button are looked up, otherwise it does nothing.
        setAutoUpdateTimeButtonEnabled(autoUpdateSelected);
        
        ImageButton buttonReturn =(ImageButton)rootView.findViewById(R.id.returnButton);
        if( buttonReturn!=null ){
            buttonReturn.setOnClickListener(onClickListener);
        }
        
        /* store the current fragment */
        appSiteApplication.setCurrentFragment(this);
        
        // The listener runs on every layout pass of the window, including the resize that happens
        // when the soft keyboard opens or closes.
        ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        
        return rootView;
    }
        
    @Override
    public void onPause(){
        // Hiding the keypad also commits any valid hour typed into the dialog's field to its
        // working value, so that input is not lost while the fragment is paused.
        super.onPause();
        
        if( autoUpdateTimeDialog != null ){
            autoUpdateTimeDialog.hideTenKey();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The dialog's window goes with the screen's, so it is not leaked past the activity.
        closeAutoUpdateTimeSettingDialog();
    }

    private RadioGroup.OnCheckedChangeListener createOnCheckedChangeListener(){
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than on or off leaves the choice as it was, but the enabled state
                // below is still reapplied.
                switch( checkedId ){
                case R.id.auto_update_on:
                    autoUpdateSelected = true;
                    break;
                    
                case R.id.auto_update_off:
                    autoUpdateSelected = false;
                    break;
                    
                default:
                    break;
                }
                
                Log.d(TAG, "autoUpdate: "+autoUpdateSelected);
                
                setAutoUpdateTimeButtonEnabled(autoUpdateSelected);
            }
        };
    }
    
    private OnClickListener createOnClickListener(){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen buttons and the dialog buttons all arrive here; the dialog cases do
                // nothing once the dialog has been closed.
                switch( v.getId() ){                
                case R.id.auto_update_time_button:
                    // OK/Cancel Dialog
                    showAutoUpdateTimeSettingDialog();
                    break;
                    
                // The keypad is hidden first so that a typed hour is parsed into
                // autoUpdateTimeInputting before it is copied. Nothing is saved to the settings
                // here; saving waits for the return button.
                case R.id.auto_update_time_ok:
                    if( autoUpdateTimeDialog != null ){
                        autoUpdateTimeDialog.hideTenKey();
                        autoUpdateTimeSelected = autoUpdateTimeDialog.autoUpdateTimeInputting;
                        updateAutoUpdateTimeText();
                        
                        closeAutoUpdateTimeSettingDialog();
                    }
                    break;
                    
                // Cancel drops the dialog's working hour, so autoUpdateTimeSelected keeps its
                // earlier value.
                case R.id.auto_update_time_cancel:
                    if( autoUpdateTimeDialog != null ){
                        closeAutoUpdateTimeSettingDialog();
                    }
                    break;
                    
                // Typed text is committed and editing is turned off before the step, so the step
                // applies to the committed value. Stepping wraps, so 23 becomes 0.
                case R.id.auto_update_time_hour_plus:
                    if( autoUpdateTimeDialog != null ){
                        autoUpdateTimeDialog.hideTenKey();
                        autoUpdateTimeDialog.enableTextHour(false);
                        autoUpdateTimeDialog.changeAutoUpdateTimeHour(1);
                    }
                    break;
                    
                case R.id.auto_update_time_hour_minus:
                    if( autoUpdateTimeDialog != null ){
                        autoUpdateTimeDialog.hideTenKey();
                        autoUpdateTimeDialog.enableTextHour(false);
                        autoUpdateTimeDialog.changeAutoUpdateTimeHour(-1);
                    }
                    break;
                    
                // The hour field is non-focusable until editing starts, so a tap arrives here as a
                // click and opens the keypad.
                case R.id.auto_update_time_hour_text:
                    if( autoUpdateTimeDialog != null ){
                        autoUpdateTimeDialog.showTenKey();
                    }
                    break;
                    
                // The activity finishes whether or not anything changed. The broadcast is sent
                // only when saveSetting reports a written value.
                case R.id.returnButton:
                    boolean isNoticed = saveSetting();
                    if( isNoticed ){
                        Log.i(TAG,"Notice setting changed... send AUTO_UPDATE_SETTING_CHANGED");
                        sendAutoUpdateSettingChanged();
                    }
                    
                    getActivity().finish();
                    break;
                
                default:
                    break;
                }
            }
        };
    }

    /**
     * The key listener keeps D-pad navigation from leaving the hour field. Center, up and down are
     * always consumed. Left is consumed only when the cursor is at the start. Right is consumed
     * only when the cursor sits, with nothing selected, at the end of the text.
     */
    private OnKeyListener createOnKeyListener(){
        return new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                switch( v.getId() ){
                case R.id.auto_update_time_hour_text:
                    if( autoUpdateTimeDialog != null ){
                        switch( event.getAction() ){
                        case KeyEvent.ACTION_DOWN:
                            switch( keyCode ){
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                result = true;  /* consumed */
                                break;
                                
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                {
                                    // A selection end of 0 means the cursor is at the left edge,
                                    // so moving left would leave the field.
                                    int nSelectionEnd = ((EditText)v).getSelectionEnd();
                                    if( nSelectionEnd == 0 ){
                                        result = true;  /* consumed */
                                    }
                                }
                                break;
                                
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                {
                                    String value = ((EditText)v).getText().toString();
                                    int nSelectionSt = ((EditText)v).getSelectionStart();
                                    int nSelectionEd = ((EditText)v).getSelectionEnd();
                                    
                                    /* consumed only if the cursor is at the last of the text */
                                    if( (nSelectionSt==nSelectionEd) && (nSelectionEd==value.length()) ) {
                                        result = true;
                                    }
                                }
                                break;
                                
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                result = true;  /* consumed */
                                break;
                                
                            default:
                                break;
                            }
                            break;
                            
                        case KeyEvent.ACTION_UP:
                            switch( keyCode ){
                            // On release, Enter closes the keypad and commits the hour, and the
                            // event is consumed.
                            case KeyEvent.KEYCODE_ENTER:
                                autoUpdateTimeDialog.hideTenKey();
                                result = true;
                                break;

                            // The keypad is hidden and committed, but the method returns false so
                            // the Back event keeps propagating to other handlers.
                            case KeyEvent.KEYCODE_BACK:
                                autoUpdateTimeDialog.hideTenKey();
                                result = false;
                                break;
                            }
                            break;
                            
                        default:
                            break;
                        }
                    }
                    break;
                    
                default:
                    break;
                }
                
                return result;
            }
        };
    }
    
    /**
     * The layout listener compares the visible window frame with the content height reported by
     * WindowUtil. When skbOpened is true and the two heights are equal, the code treats the
     * keyboard as no longer shown and calls hideTenKey, which clears skbOpened and commits the
     * typed hour.
     */
    private OnGlobalLayoutListener createOnGlobalLayoutListener(){
        return new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect        r               = new Rect();
                // This fills r with the part of the window, containing rootView, that is currently
                // visible.
                rootView.getWindowVisibleDisplayFrame(r);
                
                int heightViewContent       = WindowUtil.getContetHeight(getActivity());
                int heightViewWindowFrame   = r.height();
                
                if( skbOpened ){
                    if( heightViewContent == heightViewWindowFrame ){
                        if( autoUpdateTimeDialog != null ){
                            autoUpdateTimeDialog.hideTenKey();
                        }
                    }
                }
                    
            }
        };
    }
    
    /**
     * If the AppSiteSettings singleton has not been created yet, it is initialized with the
     * application context. The instance is then fetched again, so callers never get the null from
     * the first lookup.
     */
    private AppSiteSettings getAppSiteSettings(){
        // When the AppSiteSettings has not yet been initialized. 
        AppSiteSettings appSiteSettings = AppSiteSettings.getInstance();
        if( appSiteSettings == null ){
            AppSiteSettings.initialize(getActivity().getApplicationContext());
        } 
        return AppSiteSettings.getInstance();
    }
    
    private void updateAutoUpdateTimeText(){
        if( autoUpdateTimeText != null ){
            autoUpdateTimeText.setText( getAutoUpdateSettingString(autoUpdateTimeSelected) );
        }
    }
    
    /**
     * Disabling only dims the row and stops the button's clicks; the button stays visible. If the
     * row view is missing, the button's clickability is left as it is.
     */
    private void setAutoUpdateTimeButtonEnabled(boolean enabled){
        if( autoUpdateTimeView != null ){
            
            if( enabled ){
                autoUpdateTimeView.setAlpha(1.0f);
            }
            else
            {
                autoUpdateTimeView.setAlpha(0.5f);
            }
            
            if( autoUpdateTimeButton != null ){
                autoUpdateTimeButton.setClickable(enabled);
            }
        }
    }
    
    /**
     * Returns true if either setting differed and was written. Each differing value is written
     * separately through its own setter.
     */
    private boolean saveSetting(){
        boolean isNoticed = false;
        AppSiteSettings appSiteSettings = getAppSiteSettings();
        
        if( autoUpdateCurrent != autoUpdateSelected ){
            appSiteSettings.setAutoUpdate(autoUpdateSelected);
            isNoticed = true;
            Log.i(TAG,"AutoUpdate["+appSiteSettings.getAutoUpate()+"] set." );
        }
        if( autoUpdateTimeCurrent != autoUpdateTimeSelected ){
            appSiteSettings.setAutoUpdateTime(autoUpdateTimeSelected);
            isNoticed = true;
            Log.i(TAG,"AutoUpdateTime["+appSiteSettings.getAutoUpdateTime()+"] set." );
        }
        return isNoticed;
    }

    /**
     * setPackage limits delivery of this broadcast to receivers in this app's own package.
     */
    private void sendAutoUpdateSettingChanged(){
        Activity activity = getActivity();
        Intent intent = new Intent("jp.co.velralio.isdk.appsite.AUTO_UPDATE_SETTING_CHANGED");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }
    
    /**
     * A start hour outside 0 to 23 falls back to 1. The end hour wraps modulo 24, so a start of 23
     * with a range of 2 gives (23 + 2) % 24 = 1, which prints as "23:00-01:00".
     */
    private String getAutoUpdateSettingString( int timeStart ){
        if( (timeStart < 0) || (timeStart > 23) ){
            timeStart = 1;
        }
        int timeEnd = (timeStart+AppSiteApplication.AUTO_UPDATE_TIME_RANGE)%24;
        String timeText = String.format("%02d:00-%02d:00", timeStart, timeEnd);
        return timeText;
    }
    
    private void showAutoUpdateTimeSettingDialog(){
        // Any open dialog is dismissed first, so at most one dialog exists and the field always
        // refers to it.
        closeAutoUpdateTimeSettingDialog();
        
        autoUpdateTimeDialog = new AutoUpdateTimeDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        autoUpdateTimeDialog.show();
    }
    
    /**
     * The field is reset to null after dismissing, so later handlers see no dialog and skip their
     * work.
     */
    private void closeAutoUpdateTimeSettingDialog(){
        if( autoUpdateTimeDialog != null ){
            autoUpdateTimeDialog.dismiss();
            autoUpdateTimeDialog = null;
        }
    }
    
    /**
     * Being an inner class lets the dialog read and write the fragment's fields, such as
     * autoUpdateTimeSelected and skbOpened, and reuse the fragment's listener factories.
     */
    private class AutoUpdateTimeDialog extends Dialog 
    {
        /**
         * The dialog's working hour. The plus and minus buttons and typed input change only this
         * value, and OK copies it into autoUpdateTimeSelected.
         */
        private int autoUpdateTimeInputting = autoUpdateTimeSelected;

        public AutoUpdateTimeDialog(Context context, int theme) {
            super(context, theme);
            // The content view is set first, so the findViewById lookups that follow can find the
            // dialog's widgets.
            super.setContentView(R.layout.dialog_auto_update_time);

            View.OnClickListener onClickListener = createOnClickListener();
            View.OnKeyListener   onKeyListener   = createOnKeyListener();
            
            //OK, Cancel
            Button btnOK        = (Button)super.findViewById(R.id.auto_update_time_ok);
            Button btnCancel    = (Button)super.findViewById(R.id.auto_update_time_cancel);
            Button btnHourPlus  = (Button)super.findViewById(R.id.auto_update_time_hour_plus);
            Button btnHourMinus = (Button)super.findViewById(R.id.auto_update_time_hour_minus);
            
            if( btnOK != null ){
                btnOK.setOnClickListener(onClickListener);
            }
            if( btnCancel != null ){
                btnCancel.setOnClickListener(onClickListener);
            }
            if( btnHourPlus != null ){
                btnHourPlus.setOnClickListener(onClickListener);
            }
            if( btnHourMinus != null ){
                btnHourMinus.setOnClickListener(onClickListener);
            }
            
            //for AutoUpdateTime
            autoUpdateTimeInputting = autoUpdateTimeSelected;
            EditText textHour = (EditText)super.findViewById(R.id.auto_update_time_hour_text);
            
            if( textHour != null ){
                // The hour is always shown as two digits, for example 7 becomes "07".
                textHour.setText( String.format("%02d", autoUpdateTimeInputting) );
                textHour.clearFocus();
                // The field starts non-focusable, so a tap goes to the click listener, which opens
                // the keypad, instead of starting an edit directly.
                textHour.setFocusable(false);
                textHour.setFocusableInTouchMode(false);
                textHour.setOnClickListener(onClickListener);
                textHour.setOnKeyListener(onKeyListener);
            }
        }
        
        /**
         * This runs only while the field is non-focusable, that is, not already being edited. It
         * redraws the working hour, makes the field editable with the text selected, and asks the
         * input method to show the keyboard. skbOpened is set only when the input method service
         * is obtained.
         */
        private void showTenKey(){
            EditText textHour = (EditText)super.findViewById(R.id.auto_update_time_hour_text);
            if( textHour != null ){
                if( !textHour.isFocusable() ){
                    textHour.setText( String.format("%02d", autoUpdateTimeInputting) );
                    enableTextHour(textHour, true);
                    // Clearing focus and then requesting it gives the field a fresh focus gain, so
                    // select-all-on-focus takes effect.
                    textHour.clearFocus();
                    textHour.requestFocus();
                    
                    //SKB Open
                    Activity activity = getActivity();
                    if( activity != null ){
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if( imm != null ){
                            imm.showSoftInput(textHour,InputMethodManager.SHOW_IMPLICIT);
                            skbOpened = true;
                        }
                    }
                }
            }
        }
        
        /**
         * hideTenKey ends editing, closes the keyboard and commits the typed text. Only whole
         * numbers 0 to 23 are accepted; empty, non-numeric or out-of-range text keeps the previous
         * hour. The field is then redrawn, so "5" becomes "05", while "30" reverts to the old
         * value.
         */
        private void hideTenKey(){
            EditText textHour = (EditText)super.findViewById(R.id.auto_update_time_hour_text);
            if( textHour != null ){
                //Edit Disable
                enableTextHour(textHour, false);
                
                //SKB Close
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if( imm != null ){
                    imm.hideSoftInputFromWindow(textHour.getWindowToken(), 0);
                    skbOpened = false;
                }
                String timeText = textHour.getText().toString();
                try{
                    int timeInput = Integer.parseInt(timeText);
                    if( (timeInput >= 0) && (timeInput < 24) ){
                        autoUpdateTimeInputting = timeInput;
                    }
                }
                catch( Exception e)
                {
                    // invalid input: keep the previous value
                }
                timeText = String.format("%02d", autoUpdateTimeInputting);
                textHour.setText(timeText);
            }
        }
        
        /**
         * This overload looks up the hour field for callers that do not already hold it.
         */
        private void enableTextHour(boolean enabled){
            enableTextHour((EditText)super.findViewById(R.id.auto_update_time_hour_text), enabled);
        }
        
        private void enableTextHour(EditText textHour, boolean enabled){
            if( textHour != null ){
                if( enabled ){
                    textHour.setFocusable(true);
                    textHour.setFocusableInTouchMode(true);
                    textHour.setSelectAllOnFocus(true);
                    textHour.selectAll();
                }
                else
                {
                    // Making the field non-focusable again means the next tap is handled as a
                    // click, which reopens the keypad.
                    textHour.clearFocus();
                    textHour.setFocusable(false);
                    textHour.setFocusableInTouchMode(false);
                }
            }
        }
        
        /**
         * The step wraps within 0 to 23: from 0 with a step of -1 the value is -1, plus 24 gives
         * 23. From 23 with a step of +1 the value is 24, and 24 % 24 gives 0.
         */
        private void changeAutoUpdateTimeHour( int dif ){
            EditText textHour = (EditText)super.findViewById(R.id.auto_update_time_hour_text);
            if( textHour != null ){
                int timeHour = autoUpdateTimeInputting;
                timeHour += dif;
                while( timeHour < 0 ){
                    timeHour += 24;
                }
                timeHour %= 24;
                autoUpdateTimeInputting = timeHour;
                textHour.setText( String.format("%02d", autoUpdateTimeInputting) );
            }
        }
    }
}
