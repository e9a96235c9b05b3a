/*
 * Hosts the native game library (loaded when the class initializes) in a fullscreen NativeActivity
 * and supplies Java-side services: music and sound playback, a name dialog, toasts, a connectivity
 * check, a form POST helper and handling of purchase results. Lifecycle callbacks forward pause,
 * resume and back presses to native methods, and confirmed names and successful purchases go the
 * same way. The static music_manager and sound_manager, like userName, are set up in onCreate, so
 * the audio methods depend on onCreate having run first. A background thread started in onCreate
 * logs heap figures every five seconds.
 */
package com.obrania.runman;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrania.runman.util.ListPurchaseItem;
import com.obrania.runman.util.PurchaseItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implements Runnable only so that onCreate can start a thread running the heap-logging loop in
 * run.
 */
public class MainActivity extends NativeActivity implements Runnable {
	LinearLayout mainLayout;

	public static String SHARE_PREFERENCE = "RUNMAN_PREFERENCE";

	public static DisplayMetrics displaymetrics;
	public float _Width;

	public float _Height;

	/**
	 * Both players are static, so they are shared across instances of the activity and stay null
	 * until onCreate assigns them.
	 */
	static SoundManager music_manager;

	/**
	 * The music player handles looped and one-shot tracks, while this one plays the light effect.
	 */
	static SoundManager sound_manager;

	public boolean isLoaded = false;

	public boolean isBindServicePurchase;

	public mDialog dlg;

	private static native void setName(String name);

	private static native void PauseGame();

	private static native void ResumeGame();

	private static native boolean onBack();

	private static native void onCloseAd();

	private static native void onShowAd();

	static {

		// Runs when the class is first initialized, before any native method here can be called; a
		// missing library makes class initialization fail.
		System.loadLibrary("RunMan");
	}

	/**
	 * Milliseconds; showGoogleAdMob returns early unless at least 6000 ms have passed since
	 * lastShowPopup.
	 */
	public long delayShowPopup = 6000;
	public long lastShowPopup = 0;

	/**
	 * Renders the full stack trace as text, using the platform default charset on both ends.
	 */
	public String getError(Exception e) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(out));
		return new String(out.toByteArray());
	}

	/**
	 * Sends the body as a form-urlencoded POST and returns the response lines joined together; on
	 * any exception it returns the stack trace text from getError, so the result is a String
	 * either way.
	 */
	public String post(String uri, String post) {
		HttpURLConnection httpURLConnection = null;
		try {

			StringBuilder result = new StringBuilder();

			URL url = new URL(uri);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestMethod("POST");
			// The fixed length is the body's byte count in the default charset, which is also what
			// the PrintWriter writes. For example, "a=é" is 3 chars but 4 bytes in UTF-8, and 4 is
			// declared.
			httpURLConnection.setFixedLengthStreamingMode(post.getBytes().length);

			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpURLConnection.connect();
			PrintWriter writer = new PrintWriter(
					httpURLConnection.getOutputStream());
			writer.print(post);
			writer.close();

			InputStream in = httpURLConnection.getInputStream();

			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String line = null;
			// readLine drops line terminators, so a response of "ok\n1" comes back as "ok1".
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			in.close();
			rd.close();

			return result.toString();
		} catch (Exception e) {
			return getError(e);
		} finally {
			// the connection is still null when the URL itself is invalid
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
	}

	public void gotoCreateNameView() {
		// The dialog is built and shown on the UI thread, so this method can be called from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dlg = new mDialog(MainActivity.this);
				dlg.setListener(new mDialogListener() {
					@Override
					public void onConfirmClick(String str) {
						// save preference
						SharedPreferences sp = getSharedPreferences(
								SHARE_PREFERENCE, Context.MODE_PRIVATE);
						SharedPreferences.Editor s = sp.edit();
						s.putString("name", str);
						// commit writes the name to disk synchronously before it is passed on to
						// the native side.
						s.commit();

						userName = str;
						setName(userName);
					}
				});
				dlg.show();
			}
		});

	}

	public void quitGame() {
		Log.e("", "call finish");
		// Both players are released before finish so that no playback continues while the activity
		// closes.
		music_manager.stopMusic();
		sound_manager.stopMusic();
		finish();
	}

	public void gotoWebsite() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.gamestudio.example"));
		startActivity(browserIntent);
	}

	public void sendData_createName() {

	}

	public void sendData_finishLevel(int level, int exp) {

	}

	public void playMusic() {
		music_manager.startLoopMusic(R.raw.gameplay_1);
	}

	public void playMenuMusic() {
		music_manager.startLoopMusic(R.raw.menu);
	}

	public void playWinMusic() {
		music_manager.startMusic(R.raw.win);
	}

	public void playLoseMusic() {
		music_manager.startMusic(R.raw.lose);
	}

	public void stopMusic() {
		music_manager.stopMusic();
	}

	public void pauseMusic() {
		music_manager.pauseMusic();
	}

	public void resumeMusic() {
		music_manager.resumeMusic();
	}

	public void playLightSound() {
		sound_manager.startMusic(R.raw.light);
	}

	public void stopSound() {
		sound_manager.stopMusic();
	}

	public void onMissionCompleted() {

	}

	public void onShowWellcomeBanner() {

	}

	public void updateDataToServerRunMan() {

	}

	public boolean checkInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	public void showGoogleAdMob() {
		// With lastShowPopup = 10000 and the time now 14000, the difference is 4000, which is
		// below 6000, so it returns.
		if (System.currentTimeMillis() - lastShowPopup < delayShowPopup)
			return;
	}

	public void closeGoogleAdMob() {

	}

	public void showToast(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ids 0, 1 and 2 map to the three toast strings; any other id shows nothing.
				switch (id) {
					case 0:
						Toast.makeText(MainActivity.this, R.string.toast1,
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(MainActivity.this, R.string.toast2,
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(MainActivity.this, R.string.toast3,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		setContentView(mainLayout, params);

		// Fullscreen with the screen kept on while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// get screen size
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		_Width = displaymetrics.widthPixels;
		_Height = displaymetrics.heightPixels;
		// Multiplying density by the 160 baseline gives the DPI; for example, density 2.0 logs
		// 320.
		Log.e("screen solution",
				"device DPI:"
						+ (int) (displaymetrics.density * DisplayMetrics.DENSITY_DEFAULT));

		Log.e("screen solution", "Init screen " + _Width + "x" + _Height);

		// From here on, the audio methods, quitGame and the lifecycle callbacks can use both
		// players.
		music_manager = new SoundManager(MainActivity.this);
		sound_manager = new SoundManager(MainActivity.this);

		SharedPreferences sp = getSharedPreferences(SHARE_PREFERENCE,
				Context.MODE_PRIVATE);
		// Overwrites the field's initial "" with the saved name, or "RunMan" when none is stored
		// yet.
		userName = sp.getString("name", "RunMan");

		// restore the receipts that onActivityResult saved
		ListPurchaseItem.inst.getData(getApplicationContext());

		// heap monitor
		new Thread(this).start();
	}

	public String userName = "";
	public String email = "";

	/**
	 * Request code that onActivityResult matches before it reads purchase data.
	 */
	public final int CODE_REQUEST = 1001;
	public final int API_VERSION = 3;
	public final String Type = "inapp";

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {

		if (requestCode == CODE_REQUEST) {
			String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
			if (responseCode == RESULT_OK) {
				try {
					PurchaseItem purchaseItem = new PurchaseItem(purchaseData);
					// Only state 0 is acted on and other states are ignored; a non-numeric state
					// throws NumberFormatException, which the catch below logs.
					int state = Integer.valueOf(purchaseItem.purchaseState);
					switch (state) {
						case 0:
							// The native side is told the mapped sku id first, and then the
							// receipt is added and persisted for the next onCreate.
							onSuccessPurchase(ListPurchaseItem.inst
									.getIDSku(purchaseItem.productId));
							// save receipt
							ListPurchaseItem.inst.add(purchaseItem);
							ListPurchaseItem.inst
									.saveData(getApplicationContext());
							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	static private native void onSuccessPurchase(final int id);

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A false return means the native side did not handle Back, so audio stops and the
			// activity finishes. The key is consumed in both cases.
			if (!onBack()) {
				music_manager.stopMusic();
				sound_manager.stopMusic();
				finish();
			}
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Audio resumes before native ResumeGame, mirroring onPause, which pauses audio before
		// PauseGame.
		music_manager.resumeMusic();// resume last music
		ResumeGame();
		super.onResume();
	}

	@Override
	protected void onPause() {
		music_manager.pauseMusic();
		sound_manager.pauseMusic();
		PauseGame();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases both MediaPlayers before the activity is destroyed.
		music_manager.unload();
		sound_manager.unload();
		super.onDestroy();
	}

	public void run() {
		// The loop has no exit and an interrupt is only logged, so the thread keeps logging every
		// five seconds for the life of the process; used is total minus free.
		while (true) {
			try {
				Thread.sleep(5000);
				long used_size = Runtime.getRuntime().totalMemory()
						- Runtime.getRuntime().freeMemory();
				Log.e("heap size", Runtime.getRuntime().maxMemory() + " : "
						+ Runtime.getRuntime().freeMemory() + " / " + used_size);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
