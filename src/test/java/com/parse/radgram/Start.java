package com.parse.radgram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does, with Robolectric as the host (see the README): the
 * application and the launcher activity come from the manifest. After the splash's 3 s it prints
 * the screen then showing. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void iniciar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has no MAIN/LAUNCHER activity", intent);
        Activity tela = null;
        while (intent != null) {
            Class<? extends Activity> classe =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            tela = Robolectric.buildActivity(classe, intent).setup().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            intent = shadowOf(tela).getNextStartedActivity();
        }
        System.out.println("Tela mostrada: " + tela.getClass().getSimpleName());
    }
}
