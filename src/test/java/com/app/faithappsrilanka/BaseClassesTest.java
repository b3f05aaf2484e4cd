/*
 * Checks two storage helpers against the test application. The database helper keeps
 * nearby-category ids without duplicates and stores fenced places that can be looked up or deleted
 * by id. The preferences wrapper stores an object and reads it back through a second instance.
 */
package com.app.faithappsrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseKeepsFindsAndRemovesCategoriesAndFencedPlaces() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.addNearByInterestCat(4);
        db.addNearByInterestCat(1);
        // The repeated 4 adds no row, and the ids come back as [1, 4] even though 4 was added
        // first.
        db.addNearByInterestCat(4);
        assertEquals(Arrays.asList(1, 4), db.getSelectedNearbyUserCat());
        // The category id is passed as a string here, while it is added as an int.
        assertTrue(db.isSelectedNearByCat("4"));
        assertFalse(db.isSelectedNearByCat("2"));
        db.deleteNearByCat();
        assertTrue(db.getSelectedNearbyUserCat().isEmpty());

        db.addGeoFencePlace(new PlaceItem("{\"place_id\":7,\"place_name\":\"Fort Bible Bookshop\",\"geo_enter_msg\":\"Welcome\"}"));
        db.addGeoFencePlace(new PlaceItem("{\"place_id\":9,\"place_name\":\"St. Joseph's School\"}"));
        assertEquals(2, db.getGeoFenceAllPlaces().size());
        assertEquals("Welcome", db.getGeoFencePlaceItem("7").getGeo_enter_msg());
        // With "3, 9" the lookup still finds place 9, since no place 3 is stored.
        assertEquals("St. Joseph's School", db.getGeoFencePlaceItem("3, 9").getPlace_name());
        db.deleteGeoFence(7);
        // After the delete, a lookup of the removed id gives null rather than throwing.
        assertNull(db.getGeoFencePlaceItem("7"));
        assertEquals(1, db.getGeoFenceAllPlaces().size());
    }

    @Test
    public void complexPreferencesKeepAnObjectAcrossANewInstance() {
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context, "test_prefs", Context.MODE_PRIVATE);
        prefs.putObject("user", new UserProf("{\"user_id\":3,\"name\":\"Nimal\",\"email\":\"nimal@users.example\"}"));
        // The commit has to happen before the second instance reads, or the stored object is not
        // there to find.
        prefs.commit();

        // Reading through a fresh instance shows the object came from the stored preferences and
        // not from the first instance's memory.
        UserProf back = ComplexPreferences.getComplexPreferences(context, "test_prefs", Context.MODE_PRIVATE)
                .getObject("user", UserProf.class);
        assertEquals(3, back.getUser_id());
        assertEquals("nimal@users.example", back.getEmail());
    }
}
