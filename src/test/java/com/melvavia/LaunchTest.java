/*
 * Robolectric tests of where the splash screen leads. Without a stored user id it opens the login
 * screen, and with one it opens the main screen. A splash closed before its timer fires starts
 * nothing. Native graphics mode lets the first test draw the shown screen into a real bitmap.
 */
package com.melvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvavia.activities.LoginActivity;
import com.melvavia.activities.MainActivity;
import com.melvavia.activities.SplashActivity;
import com.melvavia.data.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command: launches SplashActivity, lets its 2-second timer run, opens the screen
 * that follows, prints what it shows and saves its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launchOpensLoginWithNoStoredUser() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity screen = nextScreen();
        assertEquals(LoginActivity.class, screen.getClass());

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + screenText(root));
        // The bitmap takes the decor view's laid-out size. Writing the PNG fails if the target
        // directory does not exist.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/launch-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("picture: target/launch-screen.png");
    }

    @Test
    public void launchOpensMainWithStoredUserAndNothingWhenLeftEarly() throws Exception {
        // Any stored "User_Id" value counts as a signed-in user here, so "1" is enough.
        Pref.setStringValue(RuntimeEnvironment.getApplication(), "User_Id", "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class, nextScreen().getClass());

        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy(); // Back within two seconds
        // Sleeping three seconds outlasts the two-second timer, and idling then runs anything the
        // timer posted. Nothing may start, because the splash was destroyed first.
        Thread.sleep(3000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
