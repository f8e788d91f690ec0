/*
 * The start of FreshAp on this machine, with Robolectric as the Android host. It does the host's
 * part and no more: starts the server stand-in (FreshApServerStub), points the app at it
 * (freshap.server), lets Robolectric build the application (LegacyUpdaterStub.HostApplication,
 * named in robolectric.properties, registers the legacy updater stand-in, then runs
 * FreshApApplication.onCreate) and the launcher activity SetupWizard, lets the replies arrive,
 * prints the texts on screen, writes a PNG of the window (-Dfreshap.png, default
 * target/freshap-start.png) and counts the error reports the stand-in received.
 * Run: mvn -q test -Dtest=FreshApStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.norvivo.freshap.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivo.freshap.AppTestSupport;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FreshApStart {

    static FreshApServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FreshApServerStub.start(0);
        System.setProperty(F1URLConnection.SERVER_PROPERTY, server.url());
        System.out.println("server stand-in: " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        SetupWizard sw = Robolectric.setupActivity(SetupWizard.class);
        TextView title = sw.findViewById(R.id.tvFormTitle);
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while ((title == null || title.length() == 0) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();

        View window = sw.getWindow().getDecorView();
        System.out.println("---- texts on screen ----");
        printTexts(window);
        Menu menu = AppTestSupport.actionBarMenu(window);
        for (int i = 0; menu != null && i < menu.size(); i++)
            System.out.println("[action bar] " + menu.getItem(i).getTitle());

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("freshap.png", "target/freshap-start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to " + png.getAbsolutePath());
        System.out.println("error reports the stand-in received: " + server.reports().size());
    }

    static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
