/*
 * Checks under Robolectric, with a plain Application in place of the app's own, that ids in the
 * hand-kept CardView R class resolve to the expected entries of the app's resource table. Three
 * ids are checked by their resource entry name.
 */
package com.renvalin.fateyandroid;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hand-kept androidx/cardview/R.java must name the same ids as the app's resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {
    @Test
    public void cardViewIdsMatchTheResourceTable() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("cardCornerRadius", res.getResourceEntryName(androidx.cardview.R.attr.cardCornerRadius));
        assertEquals("CardView.Light", res.getResourceEntryName(androidx.cardview.R.style.CardView_Light));
        assertEquals("cardview_default_radius", res.getResourceEntryName(androidx.cardview.R.dimen.cardview_default_radius));
        // cardBackgroundColor is checked by id equality with the app's own R instead of by name.
        assertEquals(R.attr.cardBackgroundColor, androidx.cardview.R.attr.cardBackgroundColor);
    }
}
