/*
 * Runs the real app startup under Robolectric. TestHost serves the station API, the splash screen
 * hands over to MainActivity, and the test waits until the on-air title and image have appeared.
 * It then draws the window's view tree into a PNG under target/screens. The fixed screen
 * qualifiers and native graphics mode give a phone-sized picture drawn by real rendering.
 */
package fm.teos.radio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone would, against the station's API stand-in, and writes a PNG of the
 * main screen: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestHost.api();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by one second so the splash screen's pending work runs.
        // Robolectric records the activity that the splash starts instead of launching it.
        ShadowLooper.idleMainLooper(1, SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash screen's own Intent, so it receives the same
        // action and extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        TextView title = main.findViewById(R.id.textViewTitleName);
        ImageView image = main.findViewById(R.id.imageViewMain);
        // The API answer and Glide's image load both arrive asynchronously, so drawing waits until
        // both are present.
        TestHost.waitFor("the programme on air", () -> title.length() > 0 && image.getDrawable() != null);

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the 360x640 dp, xhdpi
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file.getAbsolutePath());
    }
}
