// Stand-in for the phone and the native engine that start the game: XGameApplication and XGameMainActivity under Robolectric, driven by typed commands.
package com.dh.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.VoiceRecognitionService;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHHttpUtils;
import com.renberex.xgame.MessageHandler;
import com.renberex.xgame.XGameMainActivity;
import com.renberex.xgame.script.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the account server on the port of the manifest's dh_server_url, then the game, and reads
 * one command a line: a MessageHandler constant with an optional payload (posted to the game's
 * handler), "call Class.method args" (a static call as the engine makes over JNI), "screen",
 * "tap ID [ITEM]", "back", "say PHRASE" (into the microphone), "js HANDLER" (the web page calls
 * the bridge), "quit".
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {

        private ActivityController<XGameMainActivity> controller;
        private XGameMainActivity activity;
        private final Map<Dialog, String> shown = new LinkedHashMap<Dialog, String>();
        private int toasts;
        private ThreadPoolExecutor http;

        @Test
        public void play() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Bundle conf = DHFramework.getInstance().getConf(app).DATA;
            AccountServer server = AccountServer.start(Uri.parse(conf.getString("dh_server_url")).getPort());
            Field executor = DHHttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            http = (ThreadPoolExecutor) executor.get(null);
            // A worker ends with its request, so the pool holds a worker for each request not yet finished.
            http.setKeepAliveTime(0, TimeUnit.MILLISECONDS);
            try {
                controller = Robolectric.buildActivity(XGameMainActivity.class).setup();
                activity = controller.get();
                settle();
                System.out.println("game started (" + server.url() + "); type a command");
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                boolean typed = System.console() != null;
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.equals("quit")) {
                        break;
                    }
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    if (!typed) {
                        System.out.println("> " + line);
                    }
                    try {
                        command(line);
                    } catch (Exception e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        System.out.println("error: " + cause);
                    }
                    settle();
                    if (activity.isFinishing()) {
                        System.out.println("game exited");
                        break;
                    }
                }
                controller.pause().stop().destroy();
            } finally {
                server.stop();
            }
        }

        private void command(String line) throws Exception {
            String[] parts = line.split("\\s+", 2);
            String word = parts[0];
            String rest = parts.length > 1 ? parts[1] : null;
            if (word.equals("screen")) {
                screen();
            } else if (word.equals("tap")) {
                tap(rest.split("\\s+", 2));
            } else if (word.equals("back")) {
                Dialog top = topDialog();
                if (top != null) {
                    top.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else if (word.equals("say")) {
                if (!VoiceRecognitionService.speak(rest)) {
                    System.out.println("nobody is listening");
                }
            } else if (word.equals("js")) {
                js(rest);
            } else if (word.equals("call")) {
                call(rest);
            } else {
                post(word, rest);
            }
        }

        private void post(String name, String payload) throws Exception {
            int what = MessageHandler.class.getField(name).getInt(null);
            Message msg = Message.obtain(activity.getHandler(), what);
            if (payload != null) {
                if (what == MessageHandler.SHOW_TOAST) {
                    msg.obj = new MessageHandler.ToastMessage(payload, false);
                } else if (what == MessageHandler.LOAD_WEB_MSG || what == MessageHandler.LOAD_NEW_WEB_MSG) {
                    // url [x y width height scale]
                    String[] p = payload.split("\\s+");
                    float[] f = {0, 0, activity.getResources().getDisplayMetrics().widthPixels,
                            activity.getResources().getDisplayMetrics().heightPixels, 1};
                    for (int i = 1; i < p.length && i <= f.length; i++) {
                        f[i - 1] = Float.parseFloat(p[i]);
                    }
                    msg.obj = new MessageHandler.WebViewMessage(p[0], f[0], f[1], f[2], f[3], f[4]);
                } else {
                    msg.obj = payload;
                    if (payload.matches("-?\\d+")) {
                        msg.arg1 = Integer.parseInt(payload);
                    }
                }
            }
            msg.sendToTarget();
        }

        /** On a thread of its own, as the engine's. */
        private void call(String spec) throws Exception {
            String[] parts = spec.split("\\s+");
            int dot = parts[0].lastIndexOf('.');
            Class<?> type = find(parts[0].substring(0, dot));
            String name = parts[0].substring(dot + 1);
            for (Method method : type.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                List<Object> values = new ArrayList<Object>();
                int next = 1;
                for (Class<?> param : params) {
                    if (param.isInstance(activity)) {
                        values.add(activity);
                    } else if (next < parts.length) {
                        values.add(value(param, parts[next++]));
                    }
                }
                if (values.size() == params.length && next == parts.length) {
                    // The engine thread is joined before returning. The typed command therefore
                    // blocks until the static method ends, and any work it posts to the main
                    // looper runs only in the settle that follows the command.
                    Object answer = onEngineThread(method, values.toArray());
                    if (method.getReturnType() != void.class) {
                        System.out.println("= " + answer);
                    }
                    return;
                }
            }
            System.out.println("no static " + name + " with those arguments in " + type.getName());
        }

        private static Class<?> find(String name) throws ClassNotFoundException {
            for (String pkg : new String[]{"", "com.renberex.xgame.", "com.renberex.xgame.sdk.", "com.renberex.xgame.util."}) {
                try {
                    return Class.forName(pkg + name);
                } catch (ClassNotFoundException e) {
                    // next package
                }
            }
            throw new ClassNotFoundException(name);
        }

        private static Object value(Class<?> type, String text) {
            if (type == int.class) {
                return Integer.parseInt(text);
            } else if (type == long.class) {
                return Long.parseLong(text);
            } else if (type == float.class) {
                return Float.parseFloat(text);
            } else if (type == double.class) {
                return Double.parseDouble(text);
            } else if (type == boolean.class) {
                return Boolean.parseBoolean(text);
            }
            return text;
        }

        private Object onEngineThread(final Method method, final Object[] args) throws Exception {
            final Object[] answer = new Object[2];
            Thread engine = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer[0] = method.invoke(null, args);
                    } catch (Exception e) {
                        answer[1] = e;
                    }
                }
            }, "engine");
            engine.start();
            engine.join();
            if (answer[1] != null) {
                throw (Exception) answer[1];
            }
            return answer[0];
        }

        /** The page's script calls the bridge of each web view that has one (on the bridge's thread). */
        private void js(final String handler) throws Exception {
            for (View view : views(activity.getWindow().getDecorView())) {
                if (view instanceof WebView) {
                    final Object bridge = shadowOf((WebView) view).getJavascriptInterface("WebViewJavascriptBridge");
                    // On a device, Android calls the methods of an object added with
                    // addJavascriptInterface on its own background thread named JavaBridge when
                    // the page's script calls them. Here no script runs: only the first web view
                    // found depth first that holds a JavaScriptInterface under that name gets the
                    // call, with the typed handler name, and the command waits for the call to
                    // return before the looper is settled.
                    if (bridge instanceof JavaScriptInterface) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((JavaScriptInterface) bridge).callHandler(handler);
                            }
                        }, "JavaBridge");
                        thread.start();
                        thread.join();
                        return;
                    }
                }
            }
            System.out.println("no page with the bridge");
        }

        private void tap(String[] args) {
            List<Dialog> dialogs = showingDialogs();
            List<View> roots = new ArrayList<View>();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
            roots.add(activity.getWindow().getDecorView());
            for (View root : roots) {
                for (View view : views(root)) {
                    if (view.isShown() && args[0].equals(idName(view))) {
                        if (args.length > 1 && view instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) view;
                            int item = item(list, args[1]);
                            // Unlike a tap on a device, which hands the listener the row already
                            // on screen, this passes a fresh row built by getView with no view to
                            // reuse. The row need not be laid out or visible, so an item scrolled
                            // out of sight can still be picked by index or text.
                            list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getAdapter().getItemId(item));
                        } else {
                            // performClick calls the click listener directly. A finger on a device
                            // goes through touch dispatch instead, so there a disabled view
                            // ignores the click and a view covered by another one never gets it.
                            // Here both still receive the click, as long as isShown holds.
                            view.performClick();
                        }
                        return;
                    }
                }
            }
            System.out.println("no view " + args[0] + " on the screen");
        }

        private static int item(AdapterView<?> list, String item) {
            if (item.matches("\\d+")) {
                return Integer.parseInt(item);
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (item.equals(itemText(list, i))) {
                    return i;
                }
            }
            throw new IllegalArgumentException("no item " + item);
        }

        private static String itemText(AdapterView<?> list, int i) {
            View view = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            String picture = null;
            for (View v : views(view)) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    text.append(text.length() > 0 ? " " : "").append(((TextView) v).getText());
                } else if (picture == null) {
                    picture = drawableName(v);
                }
            }
            return text.length() == 0 && picture != null ? picture : text.toString();
        }

        /** The resource name of the drawable a view shows (its image, else its background), or null. */
        private static String drawableName(View view) {
            Drawable drawable = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    ? ((ImageView) view).getDrawable() : view.getBackground();
            int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            return id > 0 ? view.getResources().getResourceEntryName(id) : null;
        }

        private void screen() {
            System.out.println("activity " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            for (Dialog dialog : showingDialogs()) {
                System.out.println("dialog " + dialogName(dialog));
                print(dialog.getWindow().getDecorView());
            }
            ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                System.out.println("clipboard: " + clip.getItemAt(0).getText());
            }
        }

        private void print(View root) {
            for (View view : views(root)) {
                if (!view.isShown()) {
                    continue;
                }
                String id = idName(view);
                boolean own = id != null && !"android".equals(view.getResources().getResourcePackageName(view.getId()));
                String text = null;
                if (view instanceof WebView) {
                    text = shadowOf((WebView) view).getLastLoadedUrl();
                } else if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    StringBuilder items = new StringBuilder();
                    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                        items.append(i > 0 ? " | " : "").append(i).append(": ").append(itemText(list, i));
                    }
                    text = items.toString();
                } else if (view instanceof TextView) {
                    text = ((TextView) view).getText().toString();
                } else if (!own) {
                    continue;
                }
                String picture = text == null || text.length() == 0 ? drawableName(view) : null;
                if (picture != null) {
                    text = picture;
                }
                if (view instanceof ViewGroup && !own && !(view instanceof WebView) && !(view instanceof AdapterView)) {
                    continue;
                }
                System.out.println("  " + (id == null ? "-" : id) + "  " + view.getClass().getSimpleName()
                        + (text == null ? "" : "  \"" + text + "\""));
            }
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) {
                return null;
            }
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                return null;
            }
        }

        private static List<View> views(View root) {
            List<View> all = new ArrayList<View>();
            all.add(root);
            if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    all.addAll(views(group.getChildAt(i)));
                }
            }
            return all;
        }

        private static List<Dialog> showingDialogs() {
            List<Dialog> dialogs = new ArrayList<Dialog>();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    dialogs.add(dialog);
                }
            }
            return dialogs;
        }

        private static Dialog topDialog() {
            List<Dialog> dialogs = showingDialogs();
            return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        }

        private String dialogName(Dialog dialog) {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog) {
                    return fragment.getClass().getSimpleName();
                }
            }
            return dialog.getClass().getSimpleName();
        }

        /**
         * Runs the main looper until no work is due and every request handed to DHHttpUtils' workers
         * has finished, then lets 500 ms of the looper's clock pass; reports what the player would see.
         */
        private void settle() throws InterruptedException {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                main.idle();
                if (!httpBusy() && main.isIdle()) {
                    // On a phone the main looper's time runs with the wall clock. Robolectric's
                    // paused looper only moves its clock when told, so idleFor jumps it 500 ms at
                    // once and runs every delayed post due in that span. The outer loop gives up
                    // after 15 s of real time, polling every 10 ms, and the report follows even
                    // when the game never went quiet.
                    main.idleFor(Duration.ofMillis(500));
                    if (!httpBusy() && main.isIdle()) {
                        break;
                    }
                }
                Thread.sleep(10);
            }
            report();
        }

        private boolean httpBusy() {
            return http.getPoolSize() > 0;
        }

        private void report() {
            Set<Dialog> now = new LinkedHashSet<Dialog>(showingDialogs());
            for (Dialog dialog : shown.keySet()) {
                if (!now.contains(dialog)) {
                    System.out.println("closed: " + shown.get(dialog));
                }
            }
            shown.keySet().retainAll(now);
            for (Dialog dialog : now) {
                if (!shown.containsKey(dialog)) {
                    shown.put(dialog, dialogName(dialog));
                    System.out.println("shown: " + shown.get(dialog));
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent started;
            while ((started = shadowOf((Activity) activity).getNextStartedActivity()) != null) {
                System.out.println("started: " + started.getAction() + " " + (started.getData() != null ? started.getData()
                        : started.getComponent() != null ? started.getComponent().getClassName() : ""));
            }
        }
    }
}
