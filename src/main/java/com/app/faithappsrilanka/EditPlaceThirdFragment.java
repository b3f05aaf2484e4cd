/*
 * Provides the third page of the place-editing flow: it fills the telephone, fax, email and
 * website fields, the promo choice and the expiry date from the shared PLACEITEM of
 * EditPlaceActivity. The Yes and No radio buttons show or hide the expiry section. Tapping the
 * expiry text opens a date picker targeted at this fragment, and its callback stores the chosen
 * date in expirydate. setThirdData later writes the trimmed fields, a "1" or "0" promo flag and
 * any expiry date back into PLACEITEM.
 */
package com.app.faithappsrilanka;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.datepicker.DatePickerBuilder;
import com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment;

/**
 * Acts both as the click handler for the expiry text and as the receiver of the picker's chosen
 * date.
 */
public class EditPlaceThirdFragment extends Fragment implements View.OnClickListener,
        DatePickerDialogFragment.DatePickerDialogHandler {

    EditText edtTelephone, edtFax, edtEmail, edtWebsite;
    TextView txtExpiryDate;
    RadioGroup radioGroupIsPromo;
    LinearLayout linExpiry;

    /**
     * Holds the stored or picked expiry date; null or empty means no date, and setThirdData then
     * leaves PLACEITEM's date unchanged.
     */
    String expirydate = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_place_thirdpage, container, false);
        initializeView(view);
        setListenerToView();

        // The listener is attached after initializeView, so the initial check() there does not
        // fire it; that is why initializeView sets the section's visibility itself.
        radioGroupIsPromo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the expiry section's visibility unchanged.
                switch (checkedId) {
                    case R.id.radioYes:
                        linExpiry.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioNo:
                        linExpiry.setVisibility(View.GONE);
                        break;
                }
            }
        });
        return view;
    }

    private void initializeView(View view) {
        edtTelephone = (EditText) view.findViewById(R.id.edtTelephone);
        edtFax = (EditText) view.findViewById(R.id.edtFax);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtWebsite = (EditText) view.findViewById(R.id.edtWebsite);

        radioGroupIsPromo = (RadioGroup) view.findViewById(R.id.radioGroupIsPromo);
        txtExpiryDate = (TextView) view.findViewById(R.id.txtExpiryDate);
        linExpiry = (LinearLayout) view.findViewById(R.id.linExpiry);

        //Setting data form place model
        edtTelephone.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getTelephone());
        edtFax.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getFax());
        edtEmail.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getEmail());
        edtWebsite.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getWebsite());


        String isPromo = ((EditPlaceActivity) getActivity()).PLACEITEM.getIs_promo();
        // Only the exact string "1" counts as a promo; null or any other value selects No.
        if (isPromo != null && isPromo.equals("1")) {
            radioGroupIsPromo.check(R.id.radioYes);
            linExpiry.setVisibility(View.VISIBLE);
        } else {
            radioGroupIsPromo.check(R.id.radioNo);
            linExpiry.setVisibility(View.GONE);
        }

        expirydate = ((EditPlaceActivity) getActivity()).PLACEITEM.getExpiry_dt();
        // Without a stored date, a prompt text is shown instead.
        if (expirydate != null && !expirydate.equals("")) {
            txtExpiryDate.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getExpiry_dt());
        } else {
            txtExpiryDate.setText("Select Expirty date");
        }
    }

    void setListenerToView() {
        txtExpiryDate.setOnClickListener(this);
    }


    /**
     * Views are null-checked because they are only assigned in initializeView; each text is
     * trimmed before it is stored.
     */
    void setThirdData() {

        System.out.println("Destroy Third...........");

        if (edtTelephone != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setTelephone(edtTelephone.getText().toString().trim());
        }

        if (edtFax != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setFax(edtFax.getText().toString().trim());
        }

        if (edtEmail != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setEmail(edtEmail.getText().toString().trim());
        }

        if (edtWebsite != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setWebsite(edtWebsite.getText().toString().trim());
        }

        // If no radio button is checked, the id differs from radioYes and "0" is stored.
        if (radioGroupIsPromo != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setIs_promo(radioGroupIsPromo.getCheckedRadioButtonId() == R.id.radioYes ? "1" : "0");
        }

        // The date is written whenever one is set, even when No is chosen for promo.
        if (expirydate != null && !expirydate.equals("")) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setExpiry_dt(expirydate);
        }
    }


    /**
     * Builds a year-month-day string with zero-padded parts; for example monthOfYear 2 and
     * dayOfMonth 7 give month "03" and day "07".
     */
    @Override
    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {

        // Month from the picker is zero-based
        expirydate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
        txtExpiryDate.setText(expirydate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txtExpiryDate) {

            // Setting this fragment as the target routes the picked date to onDialogDateSet.
            DatePickerBuilder dpb = new DatePickerBuilder()
                    .setFragmentManager(getParentFragmentManager())
                    .setStyleResId(R.style.BetterPickersDialogFragment)
                    .setTargetFragment(EditPlaceThirdFragment.this);
            dpb.show();
        }
    }

}
