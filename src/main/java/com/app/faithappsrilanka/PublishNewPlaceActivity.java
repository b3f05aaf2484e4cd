/* Four-step wizard that publishes a new place; the steps share PLACEITEM and a step is left only when valid. */
package com.app.faithappsrilanka;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Data moves one way, from a page's views into PLACEITEM, through saveStep. This happens before a
 * page is validated, before going back, and before state is saved. Pages stay in the fragment
 * manager and are only hidden, so their views keep what the user typed.
 */
public class PublishNewPlaceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The shared draft. On recreation it is replaced by the copy saved in the state bundle, not
     * updated in place.
     */
    public PlaceItem PLACEITEM = new PlaceItem();
    Fragment[] steps;
    /**
     * Index of the visible page, from 0 to steps.length - 1; it is 0 on a fresh start.
     */
    int step;
    TextView txtWizardStep;
    Button btnWizardBack, btnWizardNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_wizard_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getTitleText());
        txtWizardStep = findViewById(R.id.txtWizardStep);
        btnWizardBack = findViewById(R.id.btnWizardBack);
        btnWizardNext = findViewById(R.id.btnWizardNext);
        btnWizardBack.setOnClickListener(this);
        btnWizardNext.setOnClickListener(this);
        steps = createSteps();
        if (savedInstanceState != null) {
            // Recreated: the pages come back from the fragment manager, the draft from the saved state.
            PLACEITEM = (PlaceItem) savedInstanceState.getSerializable("place");
            step = savedInstanceState.getInt("step");
            for (int i = 0; i < steps.length; i++) {
                // The "step" + i tag matches the one showStep adds with, so only pages that were
                // shown before are found. The rest keep their new instance.
                Fragment restored = getSupportFragmentManager().findFragmentByTag("step" + i);
                steps[i] = restored != null ? restored : steps[i];
            }
        }
        showStep(step);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the visible page first, so edits not yet saved by Next or Back are kept in the
        // bundle.
        saveStep(step);
        outState.putSerializable("place", PLACEITEM);
        outState.putInt("step", step);
        super.onSaveInstanceState(outState);
    }

    String getTitleText() {
        return getString(R.string.nav_publish_place);
    }

    Fragment[] createSteps() {
        return new Fragment[]{new AddPlaceFirstFragment(), new AddPlaceSeconFragment(),
                new AddPlaceThirdFragment(), new AddPlaceFourthFragment()};
    }

    /**
     * Hides every added page except the target, then shows the target, or adds it with tag "step"
     * + index on its first visit. commitNow makes isAdded true at once, which saveStep and the
     * restore lookup rely on. For example, going from step 1 to 2 the first time hides pages 0 and
     * 1, adds page 2, and passes 3 and 4 to the label.
     */
    void showStep(int next) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < steps.length; i++) {
            if (i != next) {
                if (steps[i].isAdded()) {
                    transaction.hide(steps[i]);
                }
            } else if (steps[i].isAdded()) {
                transaction.show(steps[i]);
            } else {
                transaction.add(R.id.wizardContainer, steps[i], "step" + i);
            }
        }
        transaction.commitNow();
        step = next;
        txtWizardStep.setText(getString(R.string.wz_step, next + 1, steps.length));
        btnWizardBack.setVisibility(next > 0 ? View.VISIBLE : View.GONE);
        btnWizardNext.setVisibility(next < steps.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWizardNext) {
            // Pages 0 and 1 have their own checks, and any later page uses the third page's check.
            // Next is hidden on the last page, so this runs only for steps 0 to 2.
            boolean valid = step == 0 ? isValidFirstPage() : step == 1 ? isValidSecondPage() : isValidThirdPage();
            if (valid) {
                showStep(step + 1);
            }
        } else {
            // Any other click is the Back button. It goes through onBackPressed so the page is
            // saved before leaving.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (step > 0) {
            saveStep(step);
            showStep(step - 1);
        } else {
            // On the first page, leaving the wizard does not copy its views into the draft.
            super.onBackPressed();
        }
    }

    // Copies a step's views into PLACEITEM; a step never shown has nothing to copy.
    void saveStep(int i) {
        Fragment f = steps[i];
        if (!f.isAdded()) {
            return;
        }
        // Checked by type so the same method serves both the Add and Edit page sets; any type not
        // listed falls to the last cast.
        if (f instanceof AddPlaceFirstFragment) {
            ((AddPlaceFirstFragment) f).setFirstData();
        } else if (f instanceof AddPlaceSeconFragment) {
            ((AddPlaceSeconFragment) f).setSecondData();
        } else if (f instanceof AddPlaceThirdFragment) {
            ((AddPlaceThirdFragment) f).setThirdData();
        } else if (f instanceof AddPlaceFourthFragment) {
            ((AddPlaceFourthFragment) f).setFourthData();
        } else if (f instanceof EditPlaceFirstFragment) {
            ((EditPlaceFirstFragment) f).setFirstData();
        } else if (f instanceof EditPlaceSecondFragment) {
            ((EditPlaceSecondFragment) f).setSecondData();
        } else if (f instanceof EditPlaceThirdFragment) {
            ((EditPlaceThirdFragment) f).setThirdData();
        } else {
            ((EditPlaceFourthFragment) f).setFourthData();
        }
    }

    // Makes the QR image again once the server has given the place its unique id.
    public void generateNewBarCode() {
        if (steps[3] instanceof AddPlaceFourthFragment) {
            ((AddPlaceFourthFragment) steps[3]).generateNewBarCode();
        } else {
            ((EditPlaceFourthFragment) steps[3]).generateNewBarCode();
        }
        // Copies the fourth page into the draft right away rather than waiting for a page change.
        saveStep(3);
    }

    /**
     * Checks run in order, and the first failure shows its message and stops. A package id of 0
     * means none was chosen.
     */
    public boolean isValidFirstPage() {
        saveStep(0);
        if (TextUtils.isEmpty(PLACEITEM.getSubcat_id())) {
            return showError("Please select a category");
        }
        if (TextUtils.isEmpty(PLACEITEM.getPlace_name())) {
            return showError("Please enter place name");
        }
        if (PLACEITEM.getPacakge_id() == 0) {
            return showError("Please select a package");
        }
        // The empty check above means subcat_id has text, though parseInt still needs it to be
        // digits.
        SubCategoryItem subCategory = PrefUtils.getSubCategoryById(Integer.parseInt(PLACEITEM.getSubcat_id()));
        if (subCategory != null && subCategory.getForm_fields() != null) {
            // form_fields is a comma list of field ids. For "3, 7,," ids 3 and 7 are looked up
            // after trimming, and the blank entries are skipped. A field blocks the page only when
            // it is marked compulsory with 1 and has no value in the draft.
            for (String id : subCategory.getForm_fields().split(",")) {
                InputFormField field = id.trim().equals("") ? null : PrefUtils.getFormDataById(Integer.parseInt(id.trim()));
                if (field != null && field.getIsCompulsory() == 1 && formValue(field.getId()).equals("")) {
                    return showError("Please enter " + field.getName());
                }
            }
        }
        return true;
    }

    public boolean isValidSecondPage() {
        saveStep(1);
        if (TextUtils.isEmpty(PLACEITEM.getAddress())) {
            return showError("Please enter address");
        }
        if (TextUtils.isEmpty(PLACEITEM.getLat()) || TextUtils.isEmpty(PLACEITEM.getLng())) {
            return showError("Please choose the place location");
        }
        return true;
    }

    public boolean isValidThirdPage() {
        saveStep(2);
        if (TextUtils.isEmpty(PLACEITEM.getTelephone())) {
            return showError("Please enter telephone");
        }
        // Expiry is required only when is_promo is exactly "1".
        if ("1".equals(PLACEITEM.getIs_promo()) && TextUtils.isEmpty(PLACEITEM.getExpiry_dt())) {
            return showError("Please select expiry date");
        }
        return true;
    }

    /**
     * Not reached from the Next button, which is hidden on this page.
     */
    public boolean isValidFourthPage() {
        saveStep(3);
        if (TextUtils.isEmpty(PLACEITEM.getQrcode_url())) {
            return showError("Please generate the QR code");
        }
        return true;
    }

    // The value of form field id in short_description ("id:value;id:value"), "" when absent.
    String formValue(int id) {
        String saved = PLACEITEM.getShort_description();
        if (saved != null) {
            for (String unit : saved.split(";")) {
                String[] pair = unit.split(":", 2);
                if (pair.length == 2 && pair[0].equals(String.valueOf(id))) {
                    return pair[1].trim();
                }
            }
        }
        return "";
    }

    /**
     * Returns false so a check can return its result directly.
     */
    boolean showError(String message) {
        PrefUtils.showSnackbarForErrorOrSuccess(findViewById(R.id.wizardContainer), message, false);
        return false;
    }
}
