/*
 * Stands for the Android host when the app is started by hand: it starts the stand-in servers,
 * starts the manifest's launcher activity under Robolectric (with MOJApplication as the app), runs
 * the main looper, follows every activity the app starts and prints each screen's class and the
 * texts it shows. A user's actions are given as steps, run one by one once the screen has settled:
 *   mvn -q test -Dtest=AppLauncher -Dsteps="click:close_text; click:Yes; scroll:eula_scroll"
 * Steps: click:<view id name or shown text> (a tap: the nearest clickable view or the list row
 * takes it; a view that is not shown or is disabled is refused, as for longclick and drag),
 * longclick:<id|text>, type:<id>=<text>, scroll:<id> (to the end), back, wait:<ms>,
 * network:<wifi|mobile|none> (the phone starts on the home Wi-Fi), start:<Activity> [EXTRA=value ...]
 * (an activity of the app started by its intent, as "am start" does), launch (the user leaves the
 * app and starts it again from its icon; what it stored stays), push:<url> (the user taps a push
 * notification carrying this URL), update (a newer version of the app is installed),
 * set:<Stand-in>.<setting>=<true|false> (e.g. set:CloudStub.maintenance=true,
 * set:ShadowDLNAConnect.dtcpUnsupported=true), page:<json> (the portal page's script sends this
 * bridge message; the javascript: URLs the app then loads are printed as "(page loads)"), noisy (the
 * headphones are unplugged), key:<volume_up|volume_down>, recorder:<on|off> (the recorder is
 * switched on or off), drag:<id>=<id> (a finger held on the first view, then moved onto the second
 * one and lifted).
 */
package com.zennolor.avc.diga.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.PageLog.class)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();
    private String printed;
    private Toast seenToast;

    @Test
    public void launch() throws Exception {
        StubServers.start();
        try {
            network("wifi");
            // A phone with a SIM: Android names its operator ("" without one), Robolectric gives null.
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Example Mobile");
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launcher);
            settle();
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    seenToast = ShadowToast.getLatestToast();
                    perform(step.trim());
                    settle();
                }
            }
        } finally {
            StubServers.stop();
        }
    }

    /** The phone joins or leaves a network; the app hears of it as from the system. */
    private void network(String type) {
        NetworkInfo info = type.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // The broadcast carries no extras, unlike Android's CONNECTIVITY_ACTION, which sets ones
        // such as EXTRA_NO_CONNECTIVITY; a receiver here learns the state only from
        // ConnectivityManager.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new activity straight to resumed, and the screen opened before it gets
        // no onPause or onStop, as it would when Android starts an activity over it.
        screens.add(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the looper and draws the screen until nothing new happens for 1.5 s (the splash waits a
     * second), following started activities, and prints each screen that stays up for a moment. A
     * change of figures only (a playing video's clock) is shown at the end but counts as nothing new.
     */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        String shown = null;
        while (System.currentTimeMillis() - quietSince < 1500) {
            if (shown != null && !figuresOnly(shown, printed) && System.currentTimeMillis() - quietSince > 300) {
                printed = shown;
                System.out.println(shown);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Robolectric starts nothing for an intent: one for another package, or one with
                // no component, is only printed, while Android would hand it to another app.
                if (next.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next);
                } else {
                    System.out.println("(leaves the app: " + next.getAction() + " " + next.getData() + ")");
                }
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println("(leaves the app: " + next.getAction() + " " + next.getData() + ")");
            }
            pageLoads();
            String now = describe();
            if (!figuresOnly(now, shown)) {
                quietSince = System.currentTimeMillis();
            }
            shown = now;
            Thread.sleep(20);
        }
        if (!shown.equals(printed)) {
            printed = shown;
            System.out.println(shown);
        }
    }

    private static boolean figuresOnly(String a, String b) {
        return b != null && a.replaceAll("\\d", "0").equals(b.replaceAll("\\d", "0"));
    }

    /** Draws the screen as the host does each frame (scrolls and page changes move on in draw). */
    private void draw() {
        Activity screen = current();
        View decor = screen != null ? screen.getWindow().getDecorView() : null;
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            surfaces(decor);
        }
    }

    private static final Set<SurfaceView> withSurface = Collections.newSetFromMap(new WeakHashMap<>());

    /** The host creates the surface of each SurfaceView in the window once (Robolectric only keeps its callbacks). */
    public static void surfaces(View view) {
        if (view instanceof SurfaceView && view.isAttachedToWindow() && withSurface.add((SurfaceView) view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                // Only surfaceCreated is called; Android also calls surfaceChanged at least once
                // after it, and surfaceDestroyed when the surface goes, which never happens here.
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String describe() {
        Activity screen = current();
        if (screen == null) {
            return "== (the app has finished)";
        }
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != seenToast) {
            out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void texts(View view, StringBuilder out) {
        ShadowWebView.LoadDataWithBaseURL page = view instanceof WebView ? shadowOf((WebView) view).getLastLoadDataWithBaseURL() : null;
        if (!view.isShown()) {
            return;
        }
        if (page != null && page.data != null) { // a page the app made itself (not laid out here, nor maybe its parents), as its text
            out.append("  [page] ").append(page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            text = text.length() > 100 ? text.substring(0, 100) + "..." : text;
            out.append("  ").append(view instanceof EditText ? "[" + text + "]" : text)
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        if (verb.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                current().onBackPressed();
            }
        } else if (verb.equals("start")) {
            // As "am start": an activity of the app by its intent, with boolean, int or string extras.
            String[] words = arg.trim().split("\\s+");
            Intent intent = new Intent().setClassName(app, screens.get(0).getClass().getPackage().getName() + "." + words[0]);
            for (int i = 1; i < words.length; i++) {
                String key = words[i].substring(0, words[i].indexOf('=')), value = words[i].substring(key.length() + 1);
                if (value.matches("true|false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
            open(intent);
        } else if (verb.equals("recorder")) {
            if (arg.equals("off")) {
                RecorderStub.stop();
            } else {
                RecorderStub.start();
            }
        } else if (verb.equals("noisy")) {
            app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } else if (verb.equals("key")) {
            int code = arg.equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (verb.equals("network")) {
            network(arg);
        } else if (verb.equals("launch")) {
            for (Activity screen : screens) {
                screen.finish();
            }
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else if (verb.equals("push")) {
            open(new Intent().setClassName(app, "com.zennolor.avc.diga.main.activity.SplashFromPushActivity")
                    .putExtra("url", arg));
        } else if (verb.equals("update")) {
            // Only the recorded versionCode rises; the running application and its screens stay,
            // whereas Android stops an app's process when a newer version is installed.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        } else if (verb.equals("set")) {
            String name = arg.substring(0, arg.indexOf('='));
            Class.forName(getClass().getPackage().getName() + "." + name.substring(0, name.indexOf('.')))
                    .getField(name.substring(name.indexOf('.') + 1)).setBoolean(null, Boolean.parseBoolean(arg.substring(arg.indexOf('=') + 1)));
        } else if (verb.equals("wait")) {
            long until = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                draw();
                pageLoads();
                Thread.sleep(20);
            }
        } else if (verb.equals("type")) {
            ((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (verb.equals("page")) {
            page(arg);
        } else if (verb.equals("scroll")) {
            ScrollView scroll = (ScrollView) find(arg);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        } else if (verb.equals("drag")) {
            View from = touchable(arg.substring(0, arg.indexOf('=')));
            float[] start = centre(from);
            long t = SystemClock.uptimeMillis();
            from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
            perform("wait:1500");
            float[] end = centre(find(arg.substring(arg.indexOf('=') + 1)));
            for (int i = 1; i <= 5; i++) {
                from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500 + 50 * i, MotionEvent.ACTION_MOVE,
                        start[0] + (end[0] - start[0]) * i / 5, start[1] + (end[1] - start[1]) * i / 5, 0));
                perform("wait:50");
            }
            from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1800, MotionEvent.ACTION_UP, end[0], end[1], 0));
        } else if (verb.equals("longclick")) {
            touchable(arg).performLongClick();
        } else if (verb.equals("click")) {
            tap(touchable(arg));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A tap: the view or its nearest clickable parent takes it, or the list whose row it is in. */
    private static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable()) {
                // performClick runs the click listener with no touch events, so an OnTouchListener
                // on the view never sees this tap, unlike a finger on a phone.
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                if (list.getAdapter().isEnabled(position)) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        view.performClick();
    }

    /** A view a finger can touch: shown and enabled. */
    private View touchable(String key) {
        View view = find(key);
        if (!view.isShown()) {
            throw new IllegalStateException("'" + key + "' is not shown");
        }
        if (!view.isEnabled()) {
            throw new IllegalStateException("'" + key + "' is disabled");
        }
        return view;
    }

    /** A shown view of the dialog, else of the screen, by id name or by its text. */
    private View find(String key) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots) {
            View found = id != 0 ? root.findViewById(id) : null;
            if (found == null) {
                found = byText(root, key);
            }
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no view '" + key + "' on " + current().getClass().getSimpleName());
    }

    private static View byText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Step page:<json>: the portal page's script (mojIf.js) sends this bridge message. */
    private void page(String json) throws Exception {
        if (portal() == null) {
            throw new IllegalStateException("no portal WebView on this screen");
        }
        postFromPage(portal(), json);
    }

    /**
     * Hands a message of the page's script to the method window.mojIfNative.postMessage calls, on
     * the interface the app registered on this WebView (the WebView runs no script here).
     */
    public static void postFromPage(WebView web, String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("mojIfNative");
        if (bridge == null) {
            throw new IllegalStateException("no mojIfNative on the WebView");
        }
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        if (!post.isAnnotationPresent(JavascriptInterface.class)) {
            throw new IllegalStateException("postMessage is not a @JavascriptInterface");
        }
        post.setAccessible(true);
        // postMessage runs on the calling thread, the main looper's, while Android's WebView calls
        // @JavascriptInterface methods on a background thread of its own.
        post.invoke(bridge, json);
    }

    /** The portal's WebView on the current screen, or null. */
    private WebView portal() {
        Activity screen = current();
        return screen == null ? null : (WebView) screen.findViewById(app.getResources().getIdentifier("moj_webview", "id", app.getPackageName()));
    }

    /**
     * Prints each URL the app loads into a WebView (pages, and javascript: replies to the portal
     * page); a portal page finishes loading as in the host.
     */
    private void pageLoads() {
        while (!PageLog.loads.isEmpty()) {
            String url = PageLog.loads.remove(0);
            System.out.println("  (page loads) " + url);
            WebView web = portal();
            if (!url.startsWith("javascript:") && web != null && url.equals(shadowOf(web).getLastLoadedUrl())) {
                // ShadowWebView calls no WebViewClient method when a URL loads, so onPageFinished
                // is called here, and only for a page URL that is still the WebView's last one.
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        }
    }

    /** Robolectric's WebView, keeping every URL the app loads, in order. */
    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        public static final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loads.add(url);
        }
    }
}
