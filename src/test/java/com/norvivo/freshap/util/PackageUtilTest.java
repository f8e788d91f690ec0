package com.norvivo.freshap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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
		install(app, "com.example.short", "1.2");
		install(app, "com.example.beta", "1.2.1-beta");
		assertTrue(PackageUtil.versionCompare(app, "1.2.1", "com.example.short") < 0);
		assertEquals(0, PackageUtil.versionCompare(app, "1.2.1", "com.example.beta"));
	}

	static void install(Application app, String packageName, String versionName) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.versionName = versionName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(p);
	}
}
