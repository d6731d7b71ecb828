/*
 * Exercises the content provider directly under Robolectric, with a plain Application. Each test
 * registers PelletixProvider for its authority, writes rows through the ContentResolver and reads
 * them back through the provider's paths. The tests cover the album-with-artist join, an insert of
 * an existing id updating that row in place, rollback of a whole batch when one operation fails,
 * and refusal of an unknown path with an UnsupportedOperationException.
 */
package ro.pelletix.music.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The content provider job: rows written through a ContentResolver come back through its join paths. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class PelletixProviderTest {

	/**
	 * Authority root on which the albums, artists, albums/with_artist and albums/<id> paths are
	 * built.
	 */
	private static final Uri BASE = Uri.parse("content://ro.pelletix.music");
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Registering in setUp gives each test a provider under the same authority that BASE and
		// applyBatch name.
		Robolectric.setupContentProvider(PelletixProvider.class, "ro.pelletix.music");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Every album inserted here belongs to artist ar1, the artist that the join test inserts.
	 */
	private void insertAlbum(String id, String title) {
		ContentValues album = new ContentValues();
		album.put("id_album", id);
		album.put("albums_title", title);
		album.put("id_artist", "ar1");
		resolver.insert(BASE.buildUpon().appendPath("albums").build(), album);
	}

	@Test
	public void albumsComeBackJoinedWithTheirArtist() {
		ContentValues artist = new ContentValues();
		artist.put("id_artist", "ar1");
		artist.put("artists_title", "Fanfara");
		resolver.insert(BASE.buildUpon().appendPath("artists").build(), artist);
		insertAlbum("al1", "Primul");

		// The with_artist path joins albums to artists, so artists_title comes back on the album's
		// row. The selection picks al1, and columns 1 and 2 are the album title and the artist
		// name.
		Cursor c = resolver.query(BASE.buildUpon().appendEncodedPath("albums/with_artist").build(),
				new String[] {"id_album", "albums_title", "artists_title"}, "id_album=?", new String[] {"al1"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("Primul", c.getString(1));
		assertEquals("Fanfara", c.getString(2));
		c.close();
	}

	@Test
	public void insertingAnExistingIdUpdatesThatRow() {
		insertAlbum("al2", "Vechi");
		// A second insert with id al2 must leave a single row that carries the later title, Nou.
		insertAlbum("al2", "Nou");

		Cursor c = resolver.query(BASE.buildUpon().appendEncodedPath("albums/al2").build(),
				new String[] {"albums_title"}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Nou", c.getString(0));
		c.close();
	}

	@Test
	public void aBatchWithAFailingUpdateIsRolledBackWhole() throws Exception {
		ContentValues album = new ContentValues();
		album.put("id_album", "al3");
		album.put("albums_title", "Primul");
		ContentValues wrong = new ContentValues();
		wrong.put("no_such_column", 1);
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		batch.add(ContentProviderOperation.newInsert(BASE.buildUpon().appendPath("albums").build()).withValues(album).build());
		// The update names a column that albums lacks, so it throws SQLiteException after the
		// insert has run. The whole batch must then be undone, which is why al3 is absent
		// afterwards.
		batch.add(ContentProviderOperation.newUpdate(BASE.buildUpon().appendPath("albums").build()).withValues(wrong).build());
		try {
			resolver.applyBatch("ro.pelletix.music", batch);
			fail("a failed update was applied as done");
		} catch (SQLiteException expected) {
			// the update's own failure
		}
		Cursor c = resolver.query(BASE.buildUpon().appendEncodedPath("albums/al3").build(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void anUnknownPathIsRefused() {
		try {
			resolver.query(BASE.buildUpon().appendPath("nowhere").build(), null, null, null, null);
			fail("unknown uri accepted");
		} catch (UnsupportedOperationException expected) {
			// Only the start of the message is checked.
			assertTrue(expected.getMessage().startsWith("Unknown uri"));
		}
	}
}
