/* The publish wizard over the edit pages, filled from the place passed as extra "place". */
package com.app.faithappsrilanka;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class EditPlaceActivity extends PublishNewPlaceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PLACEITEM = (PlaceItem) getIntent().getSerializableExtra("place");
        super.onCreate(savedInstanceState);
    }

    @Override
    String getTitleText() {
        return getString(R.string.wz_edit_place);
    }

    @Override
    Fragment[] createSteps() {
        return new Fragment[]{new EditPlaceFirstFragment(), new EditPlaceSecondFragment(),
                new EditPlaceThirdFragment(), new EditPlaceFourthFragment()};
    }
}
