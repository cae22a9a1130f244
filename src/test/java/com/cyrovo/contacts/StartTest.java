/*
 * Starts the app under Robolectric with native graphics and waits for Firebase to be set up. It
 * then checks that the splash screen sends a new user to the login screen, launches that screen
 * from the same intent, and saves a PNG of it.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void newUserStartsOnTheLoginScreen() throws Exception {
        // AppCheck initialises FirebaseApp from the app's settings, off the main thread.
        for (int i = 0; i < 50 && FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty(); i++) Thread.sleep(100);
        // Reaching this line needs FirebaseApp to be initialised: the loop above waits up to about
        // five seconds (50 × 100 ms), and getInstance throws if the app never appeared.
        assertEquals("your-project-id", FirebaseApp.getInstance().getOptions().getProjectId());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash started names the screen it chose. If the splash started nothing,
        // this is null and the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.txt_signin));

        // The start: a screenshot of the first screen, as the README says.
        View screen = login.getWindow().getDecorView();
        // This needs setup() to have laid out the window first: a zero width or height makes
        // createBitmap throw. NATIVE graphics mode is what makes draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
