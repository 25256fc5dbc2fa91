/*
 * Shows a bottom sheet where the user picks one parcel type from seven checkboxes, and passes the
 * choice back by writing static members of DeliveryFragment. When checked, each of the first six
 * boxes stores its label in parcel_type, writes its fixed id into DeliveryFragment.parcelTypeId at
 * once, and unchecks the others, so the boxes act like one radio group. The seventh box reveals a
 * text field whose typed text becomes both label and id. Done copies the label to
 * DeliveryFragment.tvParcelType and closes the sheet, and Cancel only closes it.
 */
package com.lanrivel.evoapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lanrivel.evoapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DeliveryTypeFragment extends BottomSheetDialogFragment {

    Button btnCancel, btnDone;
    CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;
    public static final String TAG = "ItemListDialog";
    /**
     * Label of the last box checked among the first six. Unchecking a box leaves it unchanged, and
     * Done replaces it with edtOther's text when the seventh box is checked.
     */
    String parcel_type = "";
    /**
     * Shown when the seventh box is checked and hidden when that box is unchecked. Its starting
     * visibility comes from the layout.
     */
    EditText edtOther;

    public DeliveryTypeFragment() {
    }

    @SuppressWarnings("unused")
    public static DeliveryTypeFragment newInstance() {
        return new DeliveryTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the dialog fragment attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_item_list_dialog, container, false);

        edtOther = view.findViewById(R.id.edtOther);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnDone = view.findViewById(R.id.btnDone);
        checkBox1 = view.findViewById(R.id.checkbox1);
        checkBox2 = view.findViewById(R.id.checkbox2);
        checkBox3 = view.findViewById(R.id.checkbox3);
        checkBox4 = view.findViewById(R.id.checkbox4);
        checkBox5 = view.findViewById(R.id.checkbox5);
        checkBox6 = view.findViewById(R.id.checkbox6);
        checkBox7 = view.findViewById(R.id.checkbox7);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Other" uses the typed text as both label and id
                if (checkBox7.isChecked()) {
                    // Reads the field when Done is pressed, so edits made after checking the box
                    // are included.
                    parcel_type = edtOther.getText().toString();
                    // Relies on DeliveryFragment having assigned its static tvParcelType; this
                    // sheet has no other link to that fragment.
                    DeliveryFragment.tvParcelType.setText(parcel_type);
                    DeliveryFragment.parcelTypeId = parcel_type;
                    dismiss();
                } else {
                    // For a preset box, parcelTypeId was already written when the box was checked,
                    // so only the label is copied here. If no box was ever checked, parcel_type
                    // still holds its initial value and the label is set to that.
                    DeliveryFragment.tvParcelType.setText(parcel_type);
                    dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without touching the label. Any id a checkbox listener already wrote to
                // DeliveryFragment.parcelTypeId stays in place.
                dismiss();
            }
        });

        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the checking event acts. Unchecking this box by hand keeps parcel_type and
                // parcelTypeId as they are, so Done still applies them.
                if (b) {
                    parcel_type = checkBox1.getText().toString();
                    // Each preset id is the box number as text, "1" to "6"; the seventh box has no
                    // fixed id.
                    DeliveryFragment.parcelTypeId = "1";
                    // setChecked fires a listener only when the state actually changes, so only
                    // the previously checked box reacts. Example: with box 7 checked, checking box
                    // 1 unchecks box 7, whose listener receives false and hides edtOther. The
                    // chain stops there, because listeners receiving false change no other box.
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    parcel_type = checkBox2.getText().toString();
                    DeliveryFragment.parcelTypeId = "2";
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                }
            }
        });

        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    parcel_type = checkBox3.getText().toString();
                    DeliveryFragment.parcelTypeId = "3";
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                }
            }
        });

        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    parcel_type = checkBox4.getText().toString();
                    DeliveryFragment.parcelTypeId = "4";
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                }
            }
        });

        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    parcel_type = checkBox5.getText().toString();
                    DeliveryFragment.parcelTypeId = "5";
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                }
            }
        });

        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    parcel_type = checkBox6.getText().toString();
                    DeliveryFragment.parcelTypeId = "6";
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox7.setChecked(false);
                }
            }
        });

        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking this box clears the others but sets neither parcel_type nor
                // parcelTypeId; both are taken from edtOther only when Done is pressed.
                if (b) {

                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    edtOther.setVisibility(View.VISIBLE);
                } else if (!b) {
                    // Runs when another box is checked or the user unchecks this one. Typed text
                    // stays in the hidden field and is ignored unless this box is checked again
                    // before Done.
                    edtOther.setVisibility(View.GONE);
                }

            }
        });
        return view;
    }

}
