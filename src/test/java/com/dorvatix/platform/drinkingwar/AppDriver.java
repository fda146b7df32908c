package com.dorvatix.platform.drinkingwar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.GameServer;

/**
 * Does the phone's part for the app under Robolectric: boots it from its manifest at the launcher
 * activity, starts and finishes activities as the system would (results included), lets the app's
 * time pass, and touches, types and goes back on the topmost window. Used by the start command
 * (AppRunner) and by the tests.
 */
public class AppDriver {

	public final List<Intent> outsideIntents = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> requestIntents = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private final Resources res = app.getResources();
	private int toastsSeen;
	private Canvas frameCanvas;
	private int shots;
	private PrintStream out;
	private File screens;

	{
		// the phone plays the audio files on its disk: the song clips in temp/ last one second here, the
		// background music ten minutes (a short looping track would keep the looper busy for ever)
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File f = new File(ReflectionHelpers.<String>getField(source, "dataSource"));
			return !f.isFile() ? null : new ShadowMediaPlayer.MediaInfo(f.getParentFile().getName().equals("temp") ? 1000 : 600000, 0);
		});
	}

	{
		// an installed app holds the normal permissions its manifest asks for
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
	}

	/** Prints the screen after each step to out and saves PNGs in screens (either may be null). */
	public AppDriver(PrintStream out, File screens) {
		GameServer.startShared();
		this.out = out;
		this.screens = screens;
	}

	/** Starts the launcher activity that the manifest names. */
	public AppDriver launch() throws Exception {
		// an installed app is signed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0123456789abcdef")};
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		start(main.setClassName(app, name), -1);
		settle();
		report("start");
		return this;
	}

	/** Launches the app and accepts the first start's download: the main screen shows 4 s later. */
	public AppDriver launchToMain() throws Exception {
		launch();
		tap("button1");
		waitMs(4000);
		// on a busy machine the downloads take longer: the user waits for the main screen
		for (int t = 0; t < 20 && !(top() instanceof MainActivity); t++) {
			waitMs(500);
		}
		return this;
	}

	/** Starts an activity of the app directly, as if the system had opened it. */
	public AppDriver open(Class<? extends Activity> cls) {
		start(new Intent(app, cls), -1);
		settle();
		return this;
	}

	/** Turns Wi-Fi and mobile data off, as the phone reports them (the stand-in on loopback still answers). */
	public AppDriver offline() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs one step of the start command's form. */
	public void step(String step) throws Exception {
		String[] p = step.split(":", 4);
		switch (p[0]) {
			case "tap":
				if (p.length > 2) {
					tap(p[1], Float.parseFloat(p[2]), Float.parseFloat(p[3]));
				} else {
					tap(p[1]);
				}
				break;
			case "hold":
				hold(p[1], Long.parseLong(p[2]));
				break;
			case "drag":
				drag(p[1], Float.parseFloat(p[2]), Float.parseFloat(p[3]));
				break;
			case "type":
				type(p[1], URLDecoder.decode(step.substring(step.indexOf(':', 5) + 1), "UTF-8"));
				break;
			case "wait":
			case "busy":
				waitMs(Long.parseLong(p[1]));
				break;
			case "back":
				back();
				break;
			case "press":
				press(p[1]);
				break;
			case "release":
				release(p[1]);
				break;
			case "link":
				link(p[1], step.substring(step.indexOf(':', 5) + 1));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
		report(step);
	}

	public void tap(String id) {
		View v = await(id);
		tapAt(v, centre(id, v), 0);
	}

	public void tap(String id, float x, float y) {
		View v = await(id);
		tapAt(v, windowPoint(v, x, y), 0);
	}

	public void hold(String id, long ms) {
		View v = await(id);
		tapAt(v, centre(id, v), ms);
	}

	public void drag(String id, float dx, float dy) {
		View v = await(id);
		float[] at = centre(id, v);
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		touch(root, down, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
		for (int i = 1; i <= 5; i++) {
			idle(20);
			// a move each 20 ms, however far the frames between them took the clock: the same fling each time
			touch(root, down, down + 20 * i, MotionEvent.ACTION_MOVE, at[0] + dx * i / 5, at[1] + dy * i / 5);
		}
		touch(root, down, down + 100, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
		settle();
	}

	private final List<float[]> fingers = new ArrayList<>();
	private long fingersDown;
	private boolean pausedForFingers;

	/**
	 * Puts one more finger down at the centre of the view; fingers already down stay down. While a
	 * finger is down the frames come with the clock, as on a phone, so that what moves under it (beer
	 * pong's arrow) moves only as the app's time passes.
	 */
	public void press(String id) {
		View v = await(id);
		float[] at = centre(id, v);
		int pid = 0;
		for (float[] f : fingers) {
			pid = Math.max(pid, (int) f[2] + 1);
		}
		fingers.add(new float[] {at[0], at[1], pid});
		if (fingers.size() == 1) {
			fingersDown = SystemClock.uptimeMillis();
			pausedForFingers = !ShadowChoreographer.isPaused();
			ShadowChoreographer.setPaused(true);
		}
		fingers(v.getRootView(), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, fingers.size() - 1);
		idle(0);
	}

	/** Lifts the finger that press put down on the view. */
	public void release(String id) {
		View v = await(id);
		float[] at = centre(id, v);
		for (int i = 0; i < fingers.size(); i++) {
			if (fingers.get(i)[0] == at[0] && fingers.get(i)[1] == at[1]) {
				fingers(v.getRootView(), MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, i);
				fingers.remove(i);
				break;
			}
		}
		idle(0);
		if (fingers.isEmpty() && pausedForFingers) {
			pausedForFingers = false;
			ShadowChoreographer.setPaused(false);
		}
	}

	private void fingers(View root, int single, int pointer, int index) {
		int n = fingers.size();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = (int) fingers.get(i)[2];
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers.get(i)[0];
			coords[i].y = fingers.get(i)[1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		int action = n == 1 ? single : pointer | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		MotionEvent e = MotionEvent.obtain(fingersDown, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	public void type(String id, String text) {
		((EditText) await(id)).setText(text);
		settle();
	}

	public void back() {
		View root = windows().get(windows().size() - 1);
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The Home key, whileAway, then back to the app from the recent apps. */
	public void home(Runnable whileAway) {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.userLeaving().pause().stop();
		settle();
		whileAway.run();
		settle();
		c.restart().resume();
		settle();
	}

	/** The system makes the top activity again from its saved state, as after a configuration change or a process restore. */
	public void recreate() {
		focus(stack.get(stack.size() - 1).recreate().get());
		settle();
	}

	/** Follows a link on the page of a WebView, as a tap on it would: its client is asked first. */
	public void link(String id, String url) {
		WebView web = (WebView) await(id);
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		settle();
	}

	/** Lets ms of the app's time pass: its handlers, timers, background tasks and downloads run. */
	public void waitMs(long ms) {
		long start = System.nanoTime();
		for (long t = 0, drawn = -20, step; t < ms; t += step) {
			sleep(10);
			// the app's time keeps pace with the real time that its threads and timers see
			step = Math.min(ms - t, Math.max(10, (System.nanoTime() - start) / 1000000 - t));
			idle(step);
			if (t - drawn >= 20) {
				frame();
				drawn = t;
			}
		}
		settle();
	}

	/** Draws the windows as the screen does each frame: drawers, scrolls and flings move when drawn. */
	private void frame() {
		if (frameCanvas == null) {
			frameCanvas = new Canvas(Bitmap.createBitmap(res.getDisplayMetrics().widthPixels,
					res.getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
		}
		Canvas canvas = frameCanvas;
		for (View root : windows()) {
			draw(root, canvas);
		}
	}

	/** Draws a window at the app's time, as the screen does: view animations show where they are. */
	private static void draw(View root, Canvas canvas) {
		Object info = ReflectionHelpers.getField(root, "mAttachInfo");
		if (info != null) {
			ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
		}
		root.draw(canvas);
	}

	/** find, after letting up to five seconds of the app's time pass for the view to show, as a user waits. */
	private View await(String id) {
		for (int i = 0; i < 100; i++) {
			try {
				View v = find(id);
				// a finger waits for a sliding drawer to come to rest, which would take its touch
				for (int j = 0; j < 50 && sliding(v.getRootView()); j++) {
					waitMs(20);
				}
				return find(id);
			} catch (AssertionError e) {
				waitMs(50);
			}
		}
		return find(id);
	}

	/**
	 * Whether a drawer on the window still opens or closes, or its shade over the screen has not
	 * yet been drawn where the drawer stopped (a shade that shows takes a touch to close the drawer).
	 */
	private static boolean sliding(View v) {
		if (v instanceof DrawerLayout) {
			for (String side : new String[] {"mLeftDragger", "mRightDragger"}) {
				if (ReflectionHelpers.<ViewDragHelper>getField(v, side).getViewDragState() != ViewDragHelper.STATE_IDLE) {
					return true;
				}
			}
			float shown = 0;
			for (int i = 0; i < ((DrawerLayout) v).getChildCount(); i++) {
				View c = ((DrawerLayout) v).getChildAt(i);
				if (((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity != 0) {
					shown = Math.max(shown, ReflectionHelpers.<Float>getField(c.getLayoutParams(), "onScreen"));
				}
			}
			if (ReflectionHelpers.<Float>getField(v, "mScrimOpacity") != shown) {
				return true;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (sliding(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The visible view with that id name on the topmost window that has one. */
	public View find(String id) {
		List<View> roots = windows();
		for (String pkg : new String[] {app.getPackageName(), "android"}) {
			int n = res.getIdentifier(id, "id", pkg);
			for (int i = roots.size() - 1; i >= 0 && n != 0; i--) {
				View v = findShown(roots.get(i), n);
				if (v != null) {
					return v;
				}
			}
		}
		throw new AssertionError("no visible view " + id + " on " + describe());
	}

	public String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	private static View findShown(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View f = findShown(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private void tapAt(View v, float[] at, long holdMs) {
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		touch(root, down, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
		if (holdMs > 0) {
			waitMs(holdMs);
		} else {
			idle(50);
		}
		touch(root, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1]);
		settle();
	}

	private static float[] windowPoint(View v, float x, float y) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		return new float[] {loc[0] + x, loc[1] + y};
	}

	/** The centre of the part of the view that shows on its window, where a finger touches it. */
	private static float[] centre(String id, View v) {
		Rect shown = new Rect();
		if (!v.getGlobalVisibleRect(shown)) {
			throw new AssertionError("no part of " + id + " shows on the screen");
		}
		return new float[] {shown.exactCenterX(), shown.exactCenterY()};
	}

	private static void touch(View root, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Lets ms of the app's time pass on the main thread, whose tasks run in their order. Here the
	 * display draws each frame at once, moving the clock on by a frame, so animations run until the
	 * screen is calm; a screen that animates without end would so keep a step running for ever: once
	 * a step has run ten seconds of frames past its time, frames come with the clock, as on a phone,
	 * for the rest of the run. Frames that come with the clock run up to two more after the time, so
	 * that what a touch asked for shows in its step (a click waits for the frame that its touch's
	 * redraw asked for, and what it changed is laid out in the next). A main thread that never idles (a
	 * task that posts itself again at once) runs at most 100 tasks each 10 ms while the time goes on.
	 */
	private void idle(long ms) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		long last = end + 2 * ShadowChoreographer.getFrameDelay().toMillis();
		while (true) {
			for (int ran = 0; !main.isIdle() && ran < 100; ran++) {
				long before = SystemClock.uptimeMillis();
				main.runOneTask();
				if (SystemClock.uptimeMillis() > end + 10000) {
					ShadowChoreographer.setPaused(true);
				} else if (SystemClock.uptimeMillis() > before) {
					// a frame moved the clock on: not a task that posts itself again
					ran = 0;
				}
			}
			long now = SystemClock.uptimeMillis();
			long task = main.isIdle() ? main.getNextScheduledTaskTime().toMillis() : now + 10;
			long frame = ShadowChoreographer.getNextVsyncTime();
			long next = Math.min(task == 0 ? Long.MAX_VALUE : task, frame == 0 ? Long.MAX_VALUE : frame);
			// behind a redraw's barrier the frame comes even if a task is due before it
			if (next > end && (frame == 0 || frame > last || next != frame && !redrawPending())) {
				break;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(next - now, 1)));
		}
		long now = SystemClock.uptimeMillis();
		if (now < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
		}
	}

	/** Whether a redraw's barrier holds the tasks behind it (a click after its touch's redraw) until the next frame. */
	private static boolean redrawPending() {
		Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		return head != null && head.getTarget() == null;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs what is due, then starts and finishes activities as the system would, until calm. */
	private void settle() {
		for (int round = 0; round < 20; round++) {
			idle(0);
			if (!startRequested() && !finishDone()) {
				return;
			}
		}
	}

	private boolean startRequested() {
		Activity top = top();
		if (top == null) {
			return false;
		}
		ShadowActivity shadow = shadowOf(top);
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		if (next == null) {
			return false;
		}
		shadow.getNextStartedActivity();
		Intent intent = next.intent;
		if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
			start(intent, next.requestCode);
		} else {
			outsideIntents.add(intent);
			print("intent to another app: " + intent);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		// frames wait for the clock in the test library's own idling, which an endless animation would
		// else keep running for ever
		boolean paused = ShadowChoreographer.isPaused();
		ShadowChoreographer.setPaused(true);
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(cls, intent).setup();
		ShadowChoreographer.setPaused(paused);
		// its first frame lays it out
		idle(ShadowChoreographer.getFrameDelay().toMillis());
		focus(shown.get());
		stack.add(shown);
		requestCodes.add(requestCode);
		requestIntents.add(intent);
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	/** The shown activity's window gets the focus, as on a phone. */
	private void focus(Activity a) {
		((ShadowViewRootImpl) Shadow.extract(a.getWindow().getDecorView().getParent())).callWindowFocusChanged(true);
		idle(0);
	}

	private boolean finishDone() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (!a.isFinishing() || a.isDestroyed()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			if (wasTop) {
				c.pause();
			}
			stack.remove(i);
			int code = requestCodes.remove(i);
			Intent request = requestIntents.remove(i);
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				if (code >= 0) {
					shadowOf(below.get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (!below.get().isFinishing()) {
					focus(below.restart().resume().get());
				}
			}
			c.stop().destroy();
			return true;
		}
		return false;
	}

	/** The root views of the foreground activity's open windows, bottom first. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			List<View> all = new ArrayList<>((List<View>) views.get(instance));
			all.removeIf(v -> !v.isShown() || activityOf(v) != top());
			// the activity's own window lies under its dialogs, whichever was added first
			all.sort(java.util.Comparator.comparingInt(v -> v.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1));
			return all;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Window window(View root) {
		try {
			Field f = root.getClass().getDeclaredField("mWindow");
			f.setAccessible(true);
			return (Window) f.get(root);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	private static Activity activityOf(View root) {
		Window w = window(root);
		Context c = w == null ? null : w.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The dialog that owns a window, through the window-callback wrappers of the support library. */
	private static Dialog dialogOf(View root) {
		Window w = window(root);
		Object c = w == null ? null : w.getCallback();
		while (c != null && !(c instanceof Dialog) && !(c instanceof Activity)) {
			try {
				Field f = c.getClass().getSuperclass().getDeclaredField("mWrapped");
				f.setAccessible(true);
				c = f.get(c);
			} catch (ReflectiveOperationException e) {
				return null;
			}
		}
		return c instanceof Dialog ? (Dialog) c : null;
	}

	/** The foreground activity, the open dialogs and every visible text with its view's id name. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("activity: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
		List<Dialog> ofFragments = new ArrayList<>();
		if (top instanceof FragmentActivity) {
			dialogs(((FragmentActivity) top).getSupportFragmentManager().getFragments(), sb, ofFragments);
		}
		for (View root : windows()) {
			Dialog owner = dialogOf(root);
			if (owner != null && !ofFragments.contains(owner)) {
				sb.append("dialog: ").append(owner.getClass().getName()).append('\n');
			}
			texts(root, sb);
		}
		List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static void dialogs(List<Fragment> fragments, StringBuilder sb, List<Dialog> seen) {
		for (Fragment f : fragments) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				seen.add(((DialogFragment) f).getDialog());
				sb.append("dialog: ").append(f.getClass().getSimpleName()).append(" (").append(f.getTag()).append(")\n");
			}
			if (f.isAdded()) {
				dialogs(f.getChildFragmentManager().getFragments(), sb, seen);
			}
		}
	}

	private void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		String name = "";
		if (v.getId() != View.NO_ID) {
			try {
				name = res.getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
				name = "#" + v.getId();
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(name).append(": \"").append(((TextView) v).getText()).append('"');
			if (v instanceof CompoundButton) {
				sb.append(((CompoundButton) v).isChecked() ? " (checked)" : " (unchecked)");
			}
			sb.append('\n');
		} else if (v instanceof CompoundButton) {
			sb.append("  ").append(name).append(((CompoundButton) v).isChecked() ? ": checked\n" : ": unchecked\n");
		} else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
			sb.append("  ").append(name).append(": ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append('\n');
		} else if (v instanceof WebView) {
			sb.append("  ").append(name).append(": page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		}
		if (v instanceof ViewGroup && !(v instanceof WebView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws every open window, bottom first, into one screen-sized PNG. */
	public File screenshot(String label) throws Exception {
		int w = res.getDisplayMetrics().widthPixels;
		int h = res.getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			canvas.save();
			canvas.translate(Math.max(0, (w - root.getWidth()) / 2f), Math.max(0, (h - root.getHeight()) / 2f));
			draw(root, canvas);
			canvas.restore();
		}
		screens.mkdirs();
		File file = new File(screens, String.format("%02d-%s.png", ++shots, label.replaceAll("[^A-Za-z0-9_]+", "_")));
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return file;
	}

	private void report(String step) throws Exception {
		if (out == null) {
			return;
		}
		print("== " + step + "\n" + describe());
		if (screens != null) {
			print("screen: " + screenshot(step));
		}
	}

	private void print(String s) {
		if (out != null) {
			out.println(s);
		}
	}
}
