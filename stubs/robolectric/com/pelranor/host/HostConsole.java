/*
 * Each input line goes from run to execute, which either drives the ActivityController or passes
 * the line to call and convert. After every line, even a failed one, settle idles the main looper
 * and routes the activities the app started. A permission request waits in permissionRequest until
 * grant or deny answers it. A lobby intent with FLAG_ACTIVITY_CLEAR_TASK replaces controller with
 * a fresh lobby, and other lobby intents arrive through newIntent.
 */
package com.pelranor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.pelranor.lobby.lobby;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

/**
 * The host that starts the app: Robolectric plays Android, and this console plays the game's native
 * code and Unity's scripts, which call static Java methods by name with string arguments. One line
 * of standard input is one call ("Class.method arg ...") or one host action (pause, resume,
 * newIntent DATA, grant PERM, deny PERM, wait MS, screen, quit). The app's log is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class HostConsole {
    private static final String[] PACKAGES = { "", "com.pelranor.common.", "com.pelranor.sdk.", "com.pelranor.lobby.",
            "com.base.", "com.purchases.", "com.unity3d.", "co.zalrador.rtc.", "co.zalrador.rtc.internal.",
            "co.zalrador.rtc.video.", "co.zalrador.rtc.examples.", "org.cocos2dx.lib." };

    /** The manifest's normal permissions, which Android grants at install. */
    private static final String[] NORMAL_PERMISSIONS = { "android.permission.INTERNET",
            "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.VIBRATE" };

    private ActivityController<lobby> controller;
    private Intent permissionRequest;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        start();
        System.out.println("lobby started; type calls, one a line");
        run(new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Sets up the phone (the app installed from Play, telephony, the normal permissions, an Android ID, a battery at 80 %, a browser, the permission dialog, a front and a back camera) and launches the lobby. */
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        ComponentName grant = new ComponentName(app.getPackageManager().getPermissionControllerPackageName(),
                "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(grant);
        IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        request.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(grant, request);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(NORMAL_PERMISSIONS);
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending",
                "com.android.vending");
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        int[] facings = { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT };
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, id == 0
                    ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(cameraManager).addCamera(String.valueOf(id), characteristics);
        }
        controller = Robolectric.buildActivity(lobby.class).setup();
        settle();
    }

    public void run(BufferedReader in) throws Exception {
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            try {
                execute(line.trim());
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    public void execute(String line) throws Exception {
        List<String> words = split(line);
        String command = words.remove(0);
        String arg = words.isEmpty() ? "" : words.get(0);
        Activity activity = controller.get();
        switch (command) {
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            case "newIntent":
                controller.newIntent(new Intent(activity, lobby.class).putExtra("UNITY_DATA", arg));
                return;
            case "grant":
            case "deny":
                String permission = arg.contains(".") ? arg : "android.permission." + arg;
                if (command.equals("grant")) {
                    shadowOf(activity.getApplication()).grantPermissions(permission);
                } else {
                    shadowOf(activity.getApplication()).denyPermissions(permission);
                }
                answerPermissionRequest(activity);
                return;
            case "wait":
                // Sleeps in real time, then advances the main looper's clock by the same
                // milliseconds, running tasks posted with delays up to that; a non-number throws
                // NumberFormatException, which is printed as an error.
                Thread.sleep(Long.parseLong(arg));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                return;
            case "screen":
                List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
                if (!windows.isEmpty()) {
                    printView(windows.get(windows.size() - 1), "");
                }
                return;
            default:
                call(command, words, activity);
        }
    }

    private void call(String command, List<String> args, Activity activity) throws Exception {
        int dot = command.lastIndexOf('.');
        if (dot < 0) {
            System.out.println("error: unknown command " + command);
            return;
        }
        String className = command.substring(0, dot);
        String methodName = command.substring(dot + 1);
        // Prefixes are tried in order, "" first; the first public static method of that name whose
        // parameters convert runs. A class without a match does not stop the search, and
        // getMethods has no fixed order, so which of two fitting overloads runs is not fixed.
        for (String prefix : PACKAGES) {
            Class<?> cls;
            try {
                cls = Class.forName(prefix + className);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method method : cls.getMethods()) {
                Object[] values = method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                        ? convert(method.getParameterTypes(), args, activity) : null;
                if (values != null) {
                    Object result = method.invoke(null, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("= " + result);
                    }
                    return;
                }
            }
        }
        System.out.println("error: no static method " + command + " taking " + args.size() + " argument(s)");
    }

    /** Converts the typed words to the parameters; a Context or Activity parameter gets the running activity. */
    private static Object[] convert(Class<?>[] types, List<String> args, Activity activity) {
        // For f(Context, String, int) and the words a 3 this gives the activity, "a" and 3. Too
        // few words, a leftover word or an unparsable number give null; a boolean never fails,
        // since "yes" parses to false.
        Object[] values = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> type = types[i];
                if (Context.class.isAssignableFrom(type) && type.isInstance(activity)) {
                    values[i] = activity;
                    continue;
                }
                if (next == args.size()) {
                    return null;
                }
                String word = args.get(next++);
                if (type == String.class) {
                    values[i] = word;
                } else if (type == int.class || type == Integer.class) {
                    values[i] = Integer.parseInt(word);
                } else if (type == long.class || type == Long.class) {
                    values[i] = Long.parseLong(word);
                } else if (type == boolean.class || type == Boolean.class) {
                    values[i] = Boolean.parseBoolean(word);
                } else if (type == double.class || type == Double.class) {
                    values[i] = Double.parseDouble(word);
                } else if (type == float.class || type == Float.class) {
                    values[i] = Float.parseFloat(word);
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return next == args.size() ? values : null;
    }

    /** Splits on spaces; double quotes keep spaces and "" is an empty word. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            // A quote toggles quoting and starts a word, so say "hello world" "" gives say, hello
            // world and an empty word, and a"b c" gives ab c.
            if (c == '"') {
                quoted = !quoted;
                word = word == null ? new StringBuilder() : word;
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    /** Runs what was posted, then hands the activities that the app started to Android's part. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = started.getComponent();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                permissionRequest = started;
                System.out.println("asks for " + String.join(", ",
                        started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            } else if (component == null || !component.getClassName().equals(lobby.class.getName())) {
                System.out.println("started " + started);
            } else if ((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                System.out.println("relaunched " + started);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                controller = Robolectric.buildActivity(lobby.class, started).setup();
            } else {
                controller.newIntent(started);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the app's pending permission request as the system dialog would: with each permission's state. */
    private void answerPermissionRequest(Activity activity) {
        if (permissionRequest == null) {
            return;
        }
        String[] permissions = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is the permission's state after the grant or deny, so one command
            // answers the whole request. After a request for CAMERA and RECORD_AUDIO and the
            // command grant CAMERA, CAMERA is granted and RECORD_AUDIO keeps its state.
            results[i] = activity.checkSelfPermission(permissions[i]);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(permissionRequest, Activity.RESULT_OK, answer);
        permissionRequest = null;
    }

    private static void printView(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " id=" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " id=" + view.getId();
            }
        }
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
