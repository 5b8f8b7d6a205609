/*
 * Removes the shared country list from the InstanceInfo singleton, builds an InputNumberWithFlag,
 * and checks that a prefix and number set while no countries are loaded come back joined by
 * getFullNumber.
 */
package com.belderen.custom_ui;

import static org.junit.Assert.assertEquals;

import com.belderen.models.InstanceInfo;
import com.belderen.models.ws.CountryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputNumberWithFlagTest {

	@Test
	public void theNumberIsShownBeforeTheCountriesAreLoaded() {
		CountryList countries = InstanceInfo.getInstance().getCountryList();
		InstanceInfo.getInstance().setCountryList(null);
		try {
			InputNumberWithFlag number = new InputNumberWithFlag(RuntimeEnvironment.getApplication());
			number.setNumber("+39", "3471600001");
			assertEquals("+393471600001", number.getFullNumber());
		} finally {
			// Restored in finally so that later tests sharing the singleton get the list back even
			// when the assert fails.
			InstanceInfo.getInstance().setCountryList(countries);
		}
	}
}
