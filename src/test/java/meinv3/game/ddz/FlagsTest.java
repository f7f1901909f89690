/*
 * Checks that two flag stores, MainAs and SettingIsFirst, each keep a first-launch flag and a Jh
 * flag that start as true and false. A change to one flag shows through a fresh getInstance,
 * leaves the other flag alone, and does not touch the other store.
 */
package meinv3.game.ddz;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagsTest {

	@Test
	public void firstLaunchAndActivationFlagsPersistApart() {
		Context c = RuntimeEnvironment.getApplication();
		MainAs main = MainAs.getInstance(c);
		SettingIsFirst setting = SettingIsFirst.getInstance(c);
		assertTrue(main.isFirst() && !main.isJh());
		main.setFirst(false);
		assertFalse(MainAs.getInstance(c).isFirst() || main.isJh());
		main.setJh(true);
		assertTrue(!main.isFirst() && MainAs.getInstance(c).isJh());
		// The changes made to main left setting's flags at their starting values.
		assertTrue(setting.isFirst() && !setting.isJh());
		setting.setJh(true);
		assertTrue(SettingIsFirst.getInstance(c).isFirst() && setting.isJh());
		setting.setFirst(false);
		assertFalse(setting.isFirst() || !SettingIsFirst.getInstance(c).isJh());
	}
}
