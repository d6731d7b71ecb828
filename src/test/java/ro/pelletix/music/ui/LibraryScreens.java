package ro.pelletix.music.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.zongaplayer.service.PlayerService;
import server.StubServer;

/** Support for the tests of the library screens (album, artist, playlists, favourites, history, context menu). */
public final class LibraryScreens {

	private LibraryScreens() {
	}

	/** Logs the user in (through the login and start screens) and opens the main screen. */
	static MainActivity home(AppDriver driver, String user, String password) throws Exception {
		return home(driver, user, password, false);
	}

	/** As home(), with the app's binds reaching its player service when withPlayer is set. */
	static MainActivity home(AppDriver driver, String user, String password, boolean withPlayer) throws Exception {
		// Picasso keeps one instance, bound to the main thread of the test that made it.
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
		driver.login(user, password);
		if (withPlayer) {
			driver.bind(PlayerService.class);
		}
		return (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
	}

	/** The card (playlist or album) showing the title on the Discover home, scrolling the home and its strips to it. */
	public static View homeCard(AppDriver driver, MainActivity main, String title) throws Exception {
		RecyclerView home = driver.await(() -> main.findViewById(R.id.fw_rv_content));
		View card = driver.await(() -> {
			View found = KeywordPlaylistsJobTest.find(home, R.id.irp_tv_title, title);
			if (found == null) {
				scroll(home);
			}
			return found;
		});
		while (card.getId() != R.id.irp_card_container) {
			card = (View) card.getParent();
		}
		return card;
	}

	/** Scrolls a list on by half its size, and its inner lists too, going back to the start at the end. */
	private static void scroll(RecyclerView list) {
		boolean across = list.getLayoutManager() instanceof LinearLayoutManager
				&& ((LinearLayoutManager) list.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
		if (across ? list.canScrollHorizontally(1) : list.canScrollVertically(1)) {
			list.scrollBy(across ? list.getWidth() / 2 : 0, across ? 0 : list.getHeight() / 2);
		} else {
			list.scrollToPosition(0);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			RecyclerView inner = find(list.getChildAt(i), RecyclerView.class, null);
			if (inner != null) {
				scroll(inner);
			}
		}
	}

	/** Opens My music by the drawer's row and waits until it lists more than the given number of rows. */
	public static ListView myMusic(AppDriver driver, MainActivity main, int rows) throws Exception {
		ListView menu = main.findViewById(R.id.menu_lv);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i) == DrawerMenuItem.MY_MUSIC) {
				shadowOf(menu).performItemClick(i);
			}
		}
		return driver.await(() -> {
			ListView l = main.findViewById(R.id.content_playlists_lv);
			return l != null && l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > rows ? l : null;
		});
	}

	/** Opens My music by the drawer's row and the playlist's row in it. */
	public static void openOwnPlaylist(AppDriver driver, MainActivity main, String title) throws Exception {
		ListView list = myMusic(driver, main, 0);
		driver.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = list.getChildAt(i).findViewById(R.id.playlist_tv_title);
				if (name != null && title.equals(name.getText().toString())) {
					return list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
				}
			}
			return null;
		});
	}

	/** Lets the screen finish what it started (loaders, covers, syncs) before the test goes on. */
	public static void settle(AppDriver driver) throws Exception {
		long end = System.currentTimeMillis() + 1500;
		driver.await(() -> System.currentTimeMillis() > end);
	}

	/** The texts of each row an adapter view's adapter makes, one list per row. */
	public static List<List<String>> rows(AdapterView<?> list) {
		List<List<String>> rows = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(AppDriver.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Whether one of the rows shows all the texts. */
	public static boolean hasRow(List<List<String>> rows, String... texts) {
		for (List<String> row : rows) {
			if (row.containsAll(Arrays.asList(texts))) {
				return true;
			}
		}
		return false;
	}

	/** Taps the view with the id inside the row of a list at the adapter position, scrolling the row into view. */
	static void clickInRow(AdapterView<?> list, int position, int id) {
		row(list, position).findViewById(id).performClick();
	}

	/** The shown row of a list at the adapter position, scrolling it into view. */
	static View row(AdapterView<?> list, int position) {
		if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
			list.setSelection(position);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Checks each shown card of a similar row: it shows its item's title, and its menu button opens a menu. */
	static void checkSimilarCards(View row) {
		for (int id : new int[]{R.id.ils_card1_container, R.id.ils_card2_container, R.id.ils_card3_container,
				R.id.ils_card4_container, R.id.ils_card5_container, R.id.ils_card6_container}) {
			View card = row.findViewById(id);
			if (card.getVisibility() == View.VISIBLE) {
				assertNotEquals("", ((TextView) card.findViewById(R.id.iaa_title_tv)).getText().toString());
				card.findViewById(R.id.iaa_overflow_ib).performClick();
				assertTrue(MainActivity.popup.isShowing());
				MainActivity.popup.dismiss();
			}
		}
	}

	/** The first shown view of the class under root (with an adapter of the class, for grids), or null. */
	static <T extends View> T find(View root, Class<T> cls, Class<?> adapter) {
		if (cls.isInstance(root) && root.isShown()
				&& (adapter == null || adapter.isInstance(((AdapterView<?>) root).getAdapter()))) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls, adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown grid (of a ContentListFragment page) whose adapter is of the class. */
	static GridView grid(View root, Class<?> adapter) {
		return find(root, GridView.class, adapter);
	}

	/** Types the text (if any) into the last shown dialog's text field and presses its positive button. */
	static void answerDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
		}
		(dialog instanceof android.app.AlertDialog
				? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
	}

	/** Taps the row showing the text in the list of the last shown dialog. */
	static void chooseInDialog(String text) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				chooseInDialog(i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** Taps the row at the position of the list of the last shown dialog. */
	static void chooseInDialog(int position) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The labels of the open context menu (PopupMenuWindow). */
	static List<String> menuItems() {
		Adapter items = ((ListView) MainActivity.popup.getContentView().findViewById(R.id.popup_list)).getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			labels.add((String) items.getItem(i));
		}
		return labels;
	}

	/** Chooses the item of the open context menu (PopupMenuWindow) with the label of the string resource, and runs it. */
	static void chooseMenuItem(int label) {
		int position = menuItems().indexOf(AppDriver.app().getString(label));
		if (position < 0) {
			throw new AssertionError("no item " + AppDriver.app().getString(label) + " in " + menuItems());
		}
		((ListView) MainActivity.popup.getContentView().findViewById(R.id.popup_list)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's playlist of that title on the server, or null. */
	static JsonObject serverPlaylist(String user, String title) {
		for (JsonObject playlist : StubServer.store().playlists.values()) {
			if (user.equals(playlist.get("username").getAsString()) && title.equals(playlist.get("title").getAsString())) {
				return playlist;
			}
		}
		return null;
	}

	/** Puts a public playlist of the user on the server, as if made elsewhere, and returns it. */
	static JsonObject addServerPlaylist(String user, String id, String title, String... songs) throws Exception {
		AppDriver.pointAtServer();
		JsonObject playlist = new JsonObject();
		playlist.addProperty("identifier", id);
		playlist.addProperty("title", title);
		playlist.addProperty("username", user);
		playlist.addProperty("privacy", "public");
		JsonArray entries = new JsonArray();
		for (String song : songs) {
			entries.add(song);
		}
		playlist.add("entries", entries);
		playlist.add("keywords", new JsonArray());
		playlist.add("followers", new JsonArray());
		playlist.addProperty("created", System.currentTimeMillis() / 1000);
		playlist.addProperty("last_update", System.currentTimeMillis() / 1000);
		synchronized (StubServer.store()) {
			StubServer.store().playlists.put(id, playlist);
		}
		return playlist;
	}
}
