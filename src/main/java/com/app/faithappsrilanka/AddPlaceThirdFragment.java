/*
 * Builds the third page of the place form: telephone, fax, email, website, a promotion flag and
 * its expiry date, all read from and written back to PublishNewPlaceActivity's PLACEITEM.
 * initializeView fills the views, and onCreateView then attaches the promotion listener. Clicking
 * the expiry text opens a date picker whose result arrives in onDialogDateSet, and setThirdData
 * copies everything back. The expirydate field carries the chosen date from the picker callback to
 * setThirdData.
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

import java.util.Calendar;

public class AddPlaceThirdFragment extends Fragment implements View.OnClickListener, DatePickerDialogFragment.DatePickerDialogHandler {
    EditText edtTelephone, edtFax, edtEmail, edtWebsite;
    RadioGroup radioGroupIsPromo;
    TextView txtExpiryDate;
    /**
     * Holds only the date part, in year-month-day form; null or empty means no expiry is saved.
     */
    String expirydate = "";
    LinearLayout linExpiry;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_place_thirdpage, container, false);
        // The promotion listener is attached after initializeView, so the check calls there fire
        // nothing, and initializeView sets linExpiry's visibility itself.
        initializeView(view);
        setListenerToView();

        radioGroupIsPromo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioNo:
                        linExpiry.setVisibility(View.GONE);
                        break;
                    case R.id.radioYes:
                        linExpiry.setVisibility(View.VISIBLE);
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

        edtTelephone.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getTelephone());
        edtFax.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getFax());
        edtEmail.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getEmail());
        edtWebsite.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getWebsite());

        String ispromo = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getIs_promo();
        // Only "1" counts as a promotion; null or any other value selects No.
        if (ispromo != null && ispromo.equals("1")) {
            radioGroupIsPromo.check(R.id.radioYes);
            linExpiry.setVisibility(View.VISIBLE);
        } else {
            radioGroupIsPromo.check(R.id.radioNo);
            linExpiry.setVisibility(View.GONE);
        }
        expirydate = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getExpiry_dt();
        if (expirydate != null && !expirydate.equals("")) {
            // Keeps the text before the first space, so a stored date and time gives just the
            // date; a value with no space is kept whole.
            expirydate = expirydate.split(" ")[0];
            // The displayed text is the full stored value. A previously saved value already
            // includes a time part, which expirydate leaves out.
            txtExpiryDate.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getExpiry_dt());
        } else {
            txtExpiryDate.setText("Select Expirty date");
        }

        String distance = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getGeo_fenching_distance();
        if (distance != null && !distance.equals("")) {
            Integer.valueOf(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getGeo_fenching_distance());
        }
    }

    void setListenerToView() {
        txtExpiryDate.setOnClickListener(this);
    }

    /**
     * Fields whose view has not been created yet are skipped. Exceptions are printed and
     * swallowed, and writes made before the exception stay in place.
     */
    void setThirdData() {
        try {
            System.out.println("Destroy Third...........");
            if (edtTelephone != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setTelephone(edtTelephone.getText()
                        .toString().trim());
            }
            if (edtFax != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setFax(
                        edtFax.getText().toString().trim());
            }
            if (edtEmail != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setEmail(
                        edtEmail.getText().toString().trim());
            }
            if (edtWebsite != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setWebsite(
                        edtWebsite.getText().toString().trim());
            }

            if (radioGroupIsPromo != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setIs_promo(String.valueOf(radioGroupIsPromo.getCheckedRadioButtonId() == R.id.radioYes ? "1" : "0"));
            }

            // expirydate holds the date alone, so the saved value gets one time part, e.g.
            // "2024-01-05 15:04:05".
            if (expirydate != null && !expirydate.equals("")) {
                // The time is read from the clock when this runs, so it can differ from the time
                // onDialogDateSet displayed. When expirydate is empty, PLACEITEM keeps its earlier
                // expiry.
                Calendar calendar = Calendar.getInstance();
                int seconds = calendar.get(Calendar.SECOND);
                int minute = calendar.get(Calendar.MINUTE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                String timestamp = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);

                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setExpiry_dt(expirydate + " " + timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
        // The displayed time is just the current clock time, and the reference argument is not
        // used.
        Calendar calendar = Calendar.getInstance();
        int seconds = calendar.get(Calendar.SECOND);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String timestamp = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);

        // monthOfYear is zero-based, so the +1 and two-digit padding turn month 0 and day 5 into
        // "01" and "05".
        expirydate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
        txtExpiryDate.setText(expirydate + " " + timestamp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtExpiryDate:
                // The picker opens on today's date.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DATE);
                // The picker is shown through this fragment's own manager with this fragment as
                // target, so onDialogDateSet is called back here.
                DatePickerBuilder builder = new DatePickerBuilder()
                        .setFragmentManager(getParentFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment)
                        .setTargetFragment(AddPlaceThirdFragment.this)
                        .setYear(year)
                        .setMonthOfYear(month)
                        .setDayOfMonth(date);
                builder.show();
                break;
        }
    }
}
