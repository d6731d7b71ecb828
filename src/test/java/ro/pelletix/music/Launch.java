package ro.pelletix.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program: the server replacement on loopback, PelletixApplication and the launcher in Robolectric.
 * Prints each screen's view tree and saves the last one as a PNG.
 * mvn -q test -Dtest=Launch [-Duser=ana -Dpassword=muzica123] [-Dshot=screen.png]
 * With a user and password it types them into the login screen and logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		AppDriver driver = new AppDriver();
		System.out.println("server: " + AppDriver.pointAtServer());
		Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		Activity screen = follow(driver, AppDriver.open(launcher));

		String user = System.getProperty("user");
		if (user != null) {
			((EditText) screen.findViewById(R.id.login_username)).setText(user);
			((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.login_button).performClick();
			final Activity login = screen;
			screen = follow(driver, AppDriver.open(driver.await(() -> shadowOf(login).getNextStartedActivity())));
			driver.await(() -> true);
			Thread.sleep(3000);
			driver.await(() -> true);
		}
		print(screen.getWindow().getDecorView(), "");
		View root = screen.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		String shot = System.getProperty("shot", "screen.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + screen.getClass().getName() + ", saved " + shot);
	}

	/** Opens the activities that each screen starts at once (a router such as StartActivity), up to the first that stays. */
	private static Activity follow(AppDriver driver, Activity screen) throws Exception {
		driver.runStartedServices();
		Intent next;
		while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
			System.out.println(screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
			screen = AppDriver.open(next);
			driver.runStartedServices();
		}
		return screen;
	}

	private static void print(View view, String indent) {
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
				}
			}
		}
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
	}
}
