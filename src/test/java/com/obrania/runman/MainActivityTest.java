/*
 * Drives MainActivity under Robolectric and checks it from outside: screen size, the two
 * SoundManager instances, the saved user name, music across pause and resume, back key and quit,
 * toasts, the network check, an HTTP form post and store purchase results. Each test builds a
 * fresh activity through start(), and setUp resets the static purchase list and purchase id that
 * would otherwise carry over between tests. Calls into the native side land in
 * ShadowMainActivity's static fields, which the tests read to see what the engine was told.
 * MainActivity.music_manager and sound_manager are static, so the tests reach them through the
 * class after each start().
 */
package com.obrania.runman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obrania.runman.util.ListPurchaseItem;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs before every test: each media source gets a 1000 ms duration and no preparation delay,
	 * so a player can be prepared for any raw resource.
	 */
	@Before
	public void setUp() {
		// the host's part: Robolectric's MediaPlayer prepares only what it has media info for
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The purchase list is one shared instance, so items saved by an earlier test would
		// otherwise still be in it.
		ListPurchaseItem.inst.listPurchaseItem.clear();
		// -1 means no purchase has reached the engine; otherStoreAnswersTellTheEngineNothing
		// relies on it staying so.
		ShadowMainActivity.purchasedId = -1;
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the returned activity is
	 * fully resumed.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The user name is kept in this private preferences file under the key name.
	 */
	private SharedPreferences names() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_PREFERENCE,
				Context.MODE_PRIVATE);
	}

	/**
	 * Checks the manager's current player: loaded from the given raw resource, playing, and
	 * looping as expected. A null player fails here with a NullPointerException.
	 */
	private static void assertTrack(int resid, boolean looping, SoundManager manager) {
		assertEquals(resid, shadowOf(manager.mp).getSourceResId());
		assertTrue(manager.mp.isPlaying());
		assertEquals(looping, manager.mp.isLooping());
	}

	/**
	 * At mdpi one dp is one pixel, so the width and height must read exactly 480 and 800.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void onCreateSetsUpScreenSoundsAndName() {
		MainActivity activity = start();
		assertEquals(480, activity._Width, 0);
		assertEquals(800, activity._Height, 0);
		assertSame(activity, MainActivity.music_manager.context);
		assertNotSame(MainActivity.music_manager, MainActivity.sound_manager);
		assertSame(activity, MainActivity.sound_manager.context);
		// With nothing saved, the default name is used.
		assertEquals("RunMan", activity.userName);

		// commit writes synchronously, so the activity built on the next line already reads Ann in
		// its onCreate.
		names().edit().putString("name", "Ann").commit();
		assertEquals("Ann", start().userName);
	}

	@Test
	public void heapMonitorLogsOnceStarted() throws InterruptedException {
		start();
		// Polls up to 70 times at 100 ms, about 7 seconds, because the heap size entry is logged
		// after startup rather than during setup().
		for (int i = 0; i < 70 && ShadowLog.getLogsForTag("heap size").isEmpty(); i++)
			Thread.sleep(100);
		assertFalse(ShadowLog.getLogsForTag("heap size").isEmpty());
	}

	@Test
	public void nameDialogSavesATypedNameOnly() {
		MainActivity activity = start();
		activity.gotoCreateNameView();
		assertTrue(activity.dlg.isShowing());

		// Confirming an empty input must leave the dialog open and write no name.
		activity.dlg.findViewById(R.id.btConfirm).performClick();
		assertTrue(activity.dlg.isShowing());
		assertFalse(names().contains("name"));

		((EditText) activity.dlg.findViewById(R.id.dialog_input)).setText("Ann");
		// A typed name goes to the preferences, the activity field and the native setName, and the
		// dialog closes.
		activity.dlg.findViewById(R.id.btConfirm).performClick();
		assertEquals("Ann", names().getString("name", null));
		assertEquals("Ann", activity.userName);
		assertEquals("Ann", ShadowMainActivity.name);
		assertFalse(activity.dlg.isShowing());
	}

	@Test
	public void musicAndSounds() {
		MainActivity activity = start();
		SoundManager music = MainActivity.music_manager;
		activity.playMenuMusic();
		assertTrack(R.raw.menu, true, music);
		activity.playMusic();
		assertTrack(R.raw.gameplay_1, true, music);

		activity.pauseMusic();
		assertFalse(music.mp.isPlaying());
		activity.resumeMusic();
		assertTrue(music.mp.isPlaying());
		// stopMusic releases the player and leaves mp null; the next playMusic has to build a new
		// one.
		activity.stopMusic();
		assertNull(music.mp);
		activity.playMusic();
		assertTrack(R.raw.gameplay_1, true, music);

		// Win and lose replace the current track and play once instead of looping.
		activity.playWinMusic();
		assertTrack(R.raw.win, false, music);
		activity.playLoseMusic();
		assertTrack(R.raw.lose, false, music);

		// Effects use the separate sound_manager, whose player stopSound releases.
		activity.playLightSound();
		assertTrack(R.raw.light, false, MainActivity.sound_manager);
		activity.stopSound();
		assertNull(MainActivity.sound_manager.mp);
	}

	@Test
	public void musicOffSilencesTheTrackUntilPlayedAgain() {
		MainActivity activity = start();
		SoundManager music = MainActivity.music_manager;
		activity.playMenuMusic();
		// Switching music off pauses the track. While it is off, resumeMusic keeps it silent; only
		// setMusic(true) lets the next resume play.
		music.toogleMusic();
		assertFalse(music.mp.isPlaying());
		activity.resumeMusic();
		assertFalse(music.mp.isPlaying());

		music.setMusic(true);
		activity.resumeMusic();
		assertTrue(music.mp.isPlaying());
	}

	@Test
	public void leavingAndComingBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		controller.get().playMenuMusic();
		controller.get().playLightSound();
		assertFalse(ShadowMainActivity.paused);

		// Pausing the activity pauses both players and calls PauseGame; resuming restarts the
		// music and calls ResumeGame.
		controller.pause();
		assertFalse(MainActivity.music_manager.mp.isPlaying());
		assertFalse(MainActivity.sound_manager.mp.isPlaying());
		assertTrue(ShadowMainActivity.paused);

		controller.resume();
		assertTrue(MainActivity.music_manager.mp.isPlaying());
		assertFalse(ShadowMainActivity.paused);

		// music that the game stopped stays stopped, and the next track plays; like a device's,
		// the player refuses a call that its state doesn't allow
		shadowOf(MainActivity.music_manager.mp)
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		controller.get().stopMusic();
		// If pause or resume touched the released player, the ASSERT behaviour set above would
		// throw instead of ignoring the call.
		controller.pause().resume();
		assertNull(MainActivity.music_manager.mp);
		controller.get().playMusic();
		assertTrack(R.raw.gameplay_1, true, MainActivity.music_manager);
	}

	@Test
	public void backKeyAndQuitStopMusicAndFinish() {
		MainActivity activity = start();
		activity.playMenuMusic();
		// onBack in ShadowMainActivity answers false. The key is still consumed, the music is
		// stopped and the activity finishes.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertNull(MainActivity.music_manager.mp);
		assertTrue(activity.isFinishing());

		// A new activity is needed because the first one is already finishing.
		activity = start();
		activity.playMenuMusic();
		activity.quitGame();
		assertNull(MainActivity.music_manager.mp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gotoWebsiteOpensTheStudiosAddress() {
		MainActivity activity = start();
		activity.gotoWebsite();
		// Robolectric only records the started intent, so the test can inspect its action and data
		// without launching anything.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.gamestudio.example"), intent.getData());
	}

	@Test
	public void showToastShowsTheThreeMessages() {
		MainActivity activity = start();
		int[] texts = {R.string.toast1, R.string.toast2, R.string.toast3};
		// Ids 0 to 2 map in order to toast1, toast2 and toast3.
		for (int id = 0; id < 3; id++) {
			activity.showToast(id);
			assertEquals(activity.getString(texts[id]), ShadowToast.getTextOfLatestToast());
		}
		// An id past that range shows nothing, so the count stays at three.
		activity.showToast(3);
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void checkInternetFollowsTheActiveNetwork() {
		MainActivity activity = start();
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// checkInternet must be true only for a connected active network: a disconnected network
		// and no active network must both read as offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(activity.checkInternet(activity));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(activity.checkInternet(activity));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.checkInternet(activity));
	}

	@Test
	public void postSendsTheFormAndReturnsTheReply() throws Exception {
		String[] received = new String[2];
		// Port 0 lets the system pick a free port. The handler records the content type and body
		// and replies with one JSON line ending in a newline.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
			received[1] = new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8);
			byte[] reply = "{\"status\":\"ok\"}\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			MainActivity activity = start();
			String result = activity.post("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/score", "name=Ann&level=3");
			// The reply's trailing newline is not part of the result.
			assertEquals("{\"status\":\"ok\"}", result);
			assertEquals("application/x-www-form-urlencoded", received[0]);
			assertEquals("name=Ann&level=3", received[1]);

			// A URL without a scheme does not throw out of post: the exception's class name comes
			// back in the returned string.
			assertTrue(activity.post("no url", "a=1").contains("MalformedURLException"));
		} finally {
			// stop(0) shuts the server down at once, even after a failed assertion.
			server.stop(0);
		}
	}

	/**
	 * Builds the extra a store purchase returns, with purchaseState spliced in unquoted. In the
	 * tests below, only state 0 counts as a purchase.
	 */
	private static Intent storeData(String state) {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o1\","
				+ "\"packageName\":\"com.obrania.runman\",\"productId\":\"spider_runman\","
				+ "\"purchaseTime\":\"1\",\"purchaseState\":" + state + ","
				+ "\"developerPayload\":\"\",\"purchaseToken\":\"t1\"}");
	}

	@Test
	public void otherStoreAnswersTellTheEngineNothing() {
		MainActivity activity = start();
		// Each call breaks one condition: state 1, request code 1, or a cancelled result. None may
		// reach onSuccessPurchase or save records under KEYS.
		activity.onActivityResult(activity.CODE_REQUEST, Activity.RESULT_OK, storeData("1"));
		activity.onActivityResult(1, Activity.RESULT_OK, storeData("0"));
		activity.onActivityResult(activity.CODE_REQUEST, Activity.RESULT_CANCELED, storeData("0"));
		assertEquals(-1, ShadowMainActivity.purchasedId);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
				.contains(ListPurchaseItem.inst.KEYS));
	}

	@Test
	public void purchaseReachesTheEngineAndIsRestoredOnTheNextStart() {
		MainActivity activity = start();
		// A valid result passes index 0 to the engine, the index getIDSku gives spider_runman.
		activity.onActivityResult(activity.CODE_REQUEST, Activity.RESULT_OK, storeData("0"));
		assertEquals(0, ShadowMainActivity.purchasedId);

		// a restart: the records are read back from what was saved
		ListPurchaseItem.inst.listPurchaseItem.clear();
		start();
		assertNotNull(ListPurchaseItem.inst.getPurchase(0));
		assertEquals("o1", ListPurchaseItem.inst.getPurchase(0).orderId);
	}
}
