package com.renvalin.fateyandroid;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvalin.fateyandroid.R;
import android.view.ViewGroup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.apiserver.ApiServer;
import stubs.billing.BillingStandIn;

/**
 * Starts the stand-in API server on this machine and the launcher activity (taken by name, system
 * property boot.activity), then follows every activity the app starts: prints each screen's view tree
 * and writes a PNG of it under target/. Not named *Test: {@link StartLauncher#main} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootApp {
    @Test
    public void boot() throws Exception {
        String name = System.getProperty("boot.activity", "com.renvalin.fateyandroid.activity.StartPageActivity");
        ApiServer server = ApiServer.start(8089);
        try {
            startHost();
            Activity activity = Robolectric.buildActivity(activityClass(name)).setup().get();
            long end = System.currentTimeMillis() + Long.getLong("boot.seconds", 20) * 1000;
            while (System.currentTimeMillis() < end) {
                Intent next = settle();
                if (next != null && next.getComponent() != null) {
                    shoot(activity);
                    activity = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next)
                            .setup().get();
                    end = System.currentTimeMillis() + Long.getLong("boot.seconds", 20) * 1000;
                } else if (userStep(activity)) {
                    shoot(activity);
                }
            }
            shoot(activity);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    /**
     * Does what the device does for the app: a new process (the app's own singletons start empty,
     * though Robolectric runs the tests of a class in one JVM), the manifest's content providers
     * (Firebase's init, ...) created at process start, the (unpaid) Play billing service the app binds to,
     * a media player that plays what it is given, and a new FCM device token handed to the app's
     * messaging service as Google Play services do. It also joins the stand-in API server to the calls'
     * Sync service (emptied: the server starts fresh), as the real server's backend is.
     */
    @SuppressWarnings("unchecked")
    public static void startHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] single : new String[][] {{"com.renvalin.fateyandroid.data.prefs.Prefs", "mInstance"},
                {"com.renvalin.fateyandroid.data.network.ApiManager", "sInstance"},
                {"com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl", "syncTwilio"},
                {"com.renvalin.fateyandroid.twilio.base.dialog.LoadingDialog", "instance"},
                {"com.renvalin.fateyandroid.data.prefs.DataNotice", "instanceDataNotice"},
                {"com.renvalin.fateyandroid.audioSwitch.AudioUtils", "instance"}}) {
            java.lang.reflect.Field f = Class.forName(single[0]).getDeclaredField(single[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the process's lifecycle (is the app on screen?) follows this process's activities only
        Object process = androidx.lifecycle.ProcessLifecycleOwner.get();
        for (Object[] field : new Object[][] {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true},
                {"mStopSent", true}, {"mRegistry", new androidx.lifecycle.LifecycleRegistry((androidx.lifecycle.LifecycleOwner) process)}}) {
            java.lang.reflect.Field f = process.getClass().getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(process, field[1]);
        }
        // frames come with the clock, as a display's vsync does, not at once whenever a layout asks
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        BillingStandIn.install(app);
        // the device's media player plays any movie the app is given (here each lasts a minute)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
        // a generated device token, as on a first start
        Robolectric.buildService(com.renvalin.fateyandroid.notification.FTFirebaseMessagingService.class).create().get()
                .onNewToken(java.util.UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime()));
        // the server makes each call's document in the Sync service and hears the writes that end it
        stubs.twiliosync.ShadowSyncClientImpl.reset();
        ApiServer.joinSync(name -> stubs.twiliosync.SyncService.createDocument(name, null));
        stubs.twiliosync.SyncService.onChange((name, data) -> ApiServer.syncDocumentChanged(name,
                data.optString("Resource"), data.optString("Event"), data.optInt("Value", -1)));
        // her app, the caller, writes that she talks once the member's app has answered her voice call
        com.twilio.voice.CallInvite.onAnswered(parameters -> stubs.twiliosync.SyncService.writeDocument(
                parameters.get("documentName"), new org.json.JSONObject(java.util.Map.of("Resource", "Status", "Event", "Talking"))));
    }

    private static final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private static final java.util.Set<Object> stepped = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /**
     * What a new user does on the first start's screens: "start" on the start page, "skip" in the
     * tutorial, then a nickname (closed with the keyboard's "done") and a region in the register form
     * and "register" once the form enables it, and "allow" when
     * the app asks for a permission. Returns whether it did something.
     */
    public static boolean userStep(Activity activity) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (asked != null && answered.add(asked)) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            return true;
        }
        View start = activity.findViewById(R.id.btnRegister);
        if (!stepped.add(activity)) {
            return false;
        }
        if (activity instanceof com.renvalin.fateyandroid.activity.StartPageActivity && start != null && start.isShown()) {
            return start.performClick();
        }
        if (activity instanceof com.renvalin.fateyandroid.activity.about.TutorialActivity) {
            return activity.findViewById(R.id.lnTopBarSkip).performClick();
        }
        if (activity instanceof com.renvalin.fateyandroid.activity.register.RegisterActivity
                && activity.findViewById(R.id.etNickname) != null) {
            ((android.widget.EditText) activity.findViewById(R.id.etNickname)).setText("たろう");
            activity.findViewById(R.id.tvActionDone).performClick();
            settle(); // the form drops taps closer than 450 ms
            activity.findViewById(R.id.rlComeFrom).performClick();
            settle();
            View picker = null;
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity)
                    .getSupportFragmentManager().getFragments()) {
                for (androidx.fragment.app.Fragment d : f.getChildFragmentManager().getFragments()) {
                    picker = d.getView();
                }
                for (androidx.fragment.app.Fragment d : f.getParentFragmentManager().getFragments()) {
                    if (d instanceof androidx.fragment.app.DialogFragment && d.getView() != null) {
                        picker = d.getView();
                    }
                }
            }
            if (picker != null) {
                ((android.widget.NumberPicker) picker.findViewById(R.id.number_picker)).setValue(12);
                picker.findViewById(R.id.action_ok).performClick();
                settle();
            }
            View register = activity.findViewById(R.id.btnRegister);
            return register.isEnabled() && register.performClick();
        }
        return false;
    }

    /** Registers a member straight with the server, as an earlier start of the app did. */
    public static void register(String loginId, String pass) throws Exception {
        api("POST", "males", "handle=taro&region=13&birth=1990-01-01&adult=0&loginid=" + loginId + "&loginpass=" + pass);
    }

    /** Asks the stand-in server (form: the body of a POST or PUT, else null): its answer, meta and data (an error status throws). */
    public static JsonObject api(String method, String pathAndQuery, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data of an answer that the server took (meta code 0). */
    public static JsonObject ok(JsonObject answer) {
        org.junit.Assert.assertEquals(0, answer.getAsJsonObject("meta").get("code").getAsInt());
        return answer.getAsJsonObject("data");
    }

    /** The member the server knows by that token: the data of GET me. */
    public static JsonObject me(String token) {
        return ok(api("GET", "me?token=" + token, null));
    }

    /** The daily favorite wizard the main screen started on the last {@link #loggedIn}, not opened. */
    public static Intent wizard;

    /**
     * A member registered earlier starts the app from the launcher: returns the main screen it opens,
     * once it has started the day's favorite wizard (kept in {@link #wizard}; a test that plays it opens it).
     */
    public static com.renvalin.fateyandroid.activity.MainActivity loggedIn(String loginId, String pass) throws Exception {
        register(loginId, pass);
        com.renvalin.fateyandroid.data.prefs.Prefs prefs =
                com.renvalin.fateyandroid.data.prefs.Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginId(loginId);
        prefs.setLoginPass(pass);
        com.renvalin.fateyandroid.activity.MainActivity main =
                untilMainScreen(Robolectric.buildActivity(com.renvalin.fateyandroid.activity.StartPageActivity.class).setup().get());
        wizard = null;
        for (int i = 0; i < 30 && wizard == null; i++) {
            Intent next = settle();
            if (next != null && next.getComponent().getClassName().endsWith(".FavoriteWizardActivity")) {
                wizard = next;
            }
        }
        org.junit.Assert.assertNotNull("the main screen opens the day's favorite wizard", wizard);
        return main;
    }

    /** Starts the activity an intent of the app names, as the system does. */
    public static Activity open(Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> opened =
                Robolectric.buildActivity(activityClass(intent.getComponent().getClassName()), intent).setup();
        CONTROLLERS.put(opened.get(), opened);
        return opened.get();
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** The system's part when the screens opened over an activity have closed: it was stopped under them and now comes back to the front. */
    public static void backTo(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part when it makes an activity anew (a configuration change, or the app's process brought back): its state is saved and a new instance is made from it. */
    public static Activity recreate(Activity activity) {
        android.os.Bundle state = new android.os.Bundle();
        CONTROLLERS.remove(activity).pause().saveInstanceState(state).stop().destroy();
        org.robolectric.android.controller.ActivityController<? extends Activity> made =
                Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state);
        CONTROLLERS.put(made.get(), made);
        return made.get();
    }

    /** The system's part when the user leaves the app: the activity is paused, its state saved, and it is stopped. */
    public static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().saveInstanceState(new android.os.Bundle()).stop();
    }

    /** Follows the activities the app opens, acting as its user, until the main screen shows. */
    public static com.renvalin.fateyandroid.activity.MainActivity untilMainScreen(Activity activity) throws Exception {
        for (int i = 0; i < 200 && !(activity instanceof com.renvalin.fateyandroid.activity.MainActivity); i++) {
            Intent next = settle();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
            } else {
                userStep(activity);
            }
        }
        org.junit.Assert.assertTrue("the main screen opens", activity instanceof com.renvalin.fateyandroid.activity.MainActivity);
        return (com.renvalin.fateyandroid.activity.MainActivity) activity;
    }

    /** Runs the main looper while the app waits on the server; returns the next activity it started, if any. */
    public static Intent settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the app until it starts the given activity (other starts pass by); null if it does not. */
    public static Intent started(Class<?> activity) throws Exception {
        for (int i = 0; i < 30; i++) {
            Intent next = settle();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the app until the condition holds (what: the failure's message). */
    public static void until(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) settle();
        org.junit.Assert.assertTrue(what, done.getAsBoolean());
    }

    /** The main screen's female list, once it lists the server's performers. */
    public static RecyclerView femaleList(com.renvalin.fateyandroid.activity.MainActivity main) throws Exception {
        RecyclerView list = null;
        for (int i = 0; i < 40 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            settle();
            list = main.findViewById(R.id.gvFemaleList);
        }
        return list;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The view with that id that is on the screen: a pager keeps its neighbour pages, with the same ids,
     * beside the one shown, and they may come first in the view tree.
     */
    public static View onScreen(Activity activity, int id) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return activity.findViewById(id);
    }

    /** Whether a shown text view under v contains the text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The device's photo gallery: one picture, {@link #file} (its _data; its bytes come from {@link #PICKED}'s stream). */
    public static class Gallery extends ContentProvider {
        public static final Uri PICKED = Uri.parse("content://test.gallery/1");
        public static File file;

        /** Puts one black PNG picture of that size in the gallery; returns its uri as the picker hands it over. */
        public static Uri holding(int width, int height) throws IOException {
            file = File.createTempFile("picked", ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
            Robolectric.setupContentProvider(Gallery.class, PICKED.getAuthority());
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(PICKED, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return PICKED;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? file.getPath() : 0;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void shoot(Activity activity) throws Exception {
        shoot(activity, new File("target", activity.getClass().getSimpleName() + ".png"));
    }

    /** Prints the activity's view tree and writes a PNG of its window. */
    static void shoot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getName());
        dump(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream fos = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " @" + safeName(v);
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
