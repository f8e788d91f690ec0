/*
 * Checks PackageUtil.versionCompare, which compares a version string with the versionName of a
 * package registered through AppTestSupport.install. Against an installed "1.2", "1.2.1" gives a
 * negative result, so the missing third part is counted. Against "1.2.1-beta" it gives 0, so a
 * part with a suffix is read by its number.
 */
package com.norvivo.freshap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvivo.freshap.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The installed version against the store's version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageUtilTest {

	@Test
	public void versionCompareCountsEveryPartAndReadsPartsWithASuffix() {
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.install(app, "com.example.short", 0, "1.2");
		AppTestSupport.install(app, "com.example.beta", 0, "1.2.1-beta");
		assertTrue(PackageUtil.versionCompare(app, "1.2.1", "com.example.short") < 0);
		assertEquals(0, PackageUtil.versionCompare(app, "1.2.1", "com.example.beta"));
	}
}
