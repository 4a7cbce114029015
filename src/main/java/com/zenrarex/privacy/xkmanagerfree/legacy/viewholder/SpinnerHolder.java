/*
 * Row holder for a drop-down setting. The constructor makes the spinner's open and close events
 * swap the arrow icon, sends arrow clicks to open the spinner, and marks touches on the spinner.
 * Selection callbacks from the spinner arrive here first. They reach the caller's listener only
 * after a touch or an arrow click, so selections caused by setEntries or setSelectedPosition are
 * not reported.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.XKSpinner;

/**
 * 스피너 홀더
 */
public class SpinnerHolder extends SettingHolder implements View.OnTouchListener, AdapterView.OnItemSelectedListener{
    AdapterView.OnItemSelectedListener itemSelectedListener;

    XKSpinner spinner = (XKSpinner)findViewById(R.id.SpinnerAdultSiteGrade);
    ImageButton arrowButton = (ImageButton) findViewById(R.id.ImageButtonSpinner);
    /**
     * Set by a touch on the spinner or a click on the arrow, and cleared when one selection is
     * forwarded. It stays set if no selection event follows.
     */
    boolean userTouched = false;

    public SpinnerHolder(Context context, View itemView, String key) {
        super(context, itemView, key);

        spinner.setOnItemSelectedListener(this);
        spinner.setSpinnerEventsListener(new XKSpinner.SpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                arrowButton.setImageResource(R.drawable.setting_combo_close);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                arrowButton.setImageResource(R.drawable.setting_combo_open);
            }
        });
        arrowButton.setOnClickListener(this);
        getSpinner().setOnTouchListener(this);
    }

    public XKSpinner getSpinner() {
        return spinner;
    }

    public void setEntries(int entries) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, entries, R.layout.layout_spinner);
        adapter.setDropDownViewResource(R.layout.layout_spinner_item);
        spinner.setAdapter(adapter);
        getSpinner().setAdapter(adapter);
    }

    public void setSelectedPosition(int pos) {
        getSpinner().setSelection(pos);
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: after setSelectedPosition(2) the flag is false, so nothing is forwarded. After
        // a touch and a pick of item 1, the flag is cleared and position 1 goes to the listener.
        // Nothing-selected events skip the flag check.
        if(itemSelectedListener != null && userTouched) {
            userTouched=false;
            itemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if(itemSelectedListener != null)
            itemSelectedListener.onNothingSelected(parent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userTouched=true;
        // Returning false leaves the event unconsumed, so the spinner still handles the touch and
        // opens.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImageButtonSpinner:
                userTouched=true;
                spinner.performClick();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
