package co.evmetec.android.rkpos2;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start command (README): `mvn -q -B test -Dtest=StartApp && cat target/start-screen.txt`.
 * Splash is launched under Robolectric as the launcher would, on a Pax terminal, with the stand-in
 * server in-process; the first screen it hands on to is listed (its visible texts) into
 * target/start-screen.txt and drawn into target/start-screen.png. Not one of the tests: surefire runs
 * it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Activity screen = host.launch(null);
        Path png = Paths.get("target", "start-screen.png").toAbsolutePath();
        AppHost.writePng(screen, png);
        String report = "First screen: " + screen.getClass().getName() + "\n"
                + String.join("\n", AppHost.visibleTexts(screen.getWindow().getDecorView()))
                + "\nPNG: " + png + "\n";
        Files.write(Paths.get("target", "start-screen.txt"), report.getBytes(StandardCharsets.UTF_8));
    }
}
