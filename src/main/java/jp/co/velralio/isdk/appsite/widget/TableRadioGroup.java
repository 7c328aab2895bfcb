/*
 * Lets radio buttons nested at any depth inside a TableLayout act as one group, which RadioGroup
 * cannot do across rows. After inflation a shared listener is put on each RadioButton. When one
 * turns on, check walks the tree, sets each button's state by comparing its id, and keeps that id
 * as the selection.
 */
package jp.co.velralio.isdk.appsite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;

/**
 * Radio buttons laid out in table rows that act as one group: checking one unchecks the others.
 */
public class TableRadioGroup extends TableLayout {

    private int mCheckedId = View.NO_ID;

    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                // Only turning on matters: buttons that check switches off call back with false
                // and are ignored, and the chosen button is already on, so setChecked(true) fires
                // no second callback and the walk stops.
                check(button.getId());
            }
        }
    };

    public TableRadioGroup(Context context) {
        super(context);
    }

    public TableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present when inflation ends get the listener; buttons added later are not
        // grouped.
        listen(this);
    }

    public void check(int id) {
        mCheckedId = id;
        setCheckedStates(this, id);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void listen(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
            } else if (child instanceof ViewGroup) {
                listen((ViewGroup) child);
            }
        }
    }

    private void setCheckedStates(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                setCheckedStates((ViewGroup) child, id);
            }
        }
    }
}
