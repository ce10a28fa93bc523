/*
 * Checks the first screens: the language picker on a first start, the main screen's enabled
 * buttons once the picker was confirmed, and the tool menu disabling the main screen until it
 * closes.
 */
package com.veldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void firstStartShowsTheLanguagePickerOverTheMainScreen() {
        start();
        // With no confirmed language the picker fragment is present and its OK button is visible
        // over the main screen.
        assertNotNull(fragment(ChooseLangFragment.class));
        assertTrue(activity.findViewById(R.id.chooseLang_okBtn).isShown());
    }

    @Test
    public void startAfterThePickerWasConfirmedShowsTheMainScreen() {
        pickerConfirmed();
        start();
        assertNull(fragment(ChooseLangFragment.class));
        // Each of the three main buttons must be both visible and enabled.
        for (int id : new int[]{R.id.main_toolBtn, R.id.main_travelBtn, R.id.main_visionBtn}) {
            assertTrue(activity.findViewById(id).isShown());
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertEquals(constText("mainView_toolBtn"), text(R.id.main_toolBtn));
        // This is checked separately, because an empty asset value would also pass the equality
        // check above.
        assertFalse(text(R.id.main_toolBtn).isEmpty());
    }

    @Test
    public void theToolMenuBlocksTheMainScreenUntilItCloses() {
        pickerConfirmed();
        start();
        click(R.id.main_toolBtn);
        assertNotNull(fragment(ToolFragment.class));
        // While the menu is open the travel button is disabled. Closing the menu enables it again,
        // and the ad view stays visible.
        assertFalse(activity.findViewById(R.id.main_travelBtn).isEnabled());
        click(R.id.tool_closeBtn);
        assertNull(fragment(ToolFragment.class));
        assertTrue(activity.findViewById(R.id.main_travelBtn).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_adView).getVisibility());
    }
}
