/*
 * The start example: opens the app as a phone would (the launcher activity of the manifest) under
 * Robolectric, against the stub server, follows its intents to the main screen, prints what each
 * screen shows and saves target/main-screen.png. Run: see README.
 */
package stubhost;

import android.app.Activity;
import android.content.Intent;

import com.priverix.ecampus.activity.FirstActivity;
import com.priverix.ecampus.activity.maintabs.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Phone.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
		System.out.println(Phone.describe(screen));
		Phone.pointAtServer();
		while (!(screen instanceof MainActivity)) {
			screen = Phone.follow();
			// The adverts page on by themselves and then open the main screen; the main screen
			// gets a moment for its first replies.
			Phone.idleUntil(Phone::peekStarted, screen instanceof MainActivity ? 3000 : 20000);
			System.out.println(Phone.describe(screen));
		}
		File png = new File("target/main-screen.png");
		Phone.savePng(screen, png);
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
