/*
 * Drives the launched game from a text script. After setup and focus, and after each call, settle
 * gives work posted to the game thread time to run before the next line. Each line is split at its
 * first space into Class.method and a JSON argument, and the method is looked up by name. Its
 * single parameter gets either a parsed JSONObject or the raw text. Static methods run without a
 * target and instance methods run on the launched activity; non-void results are echoed with a
 * leading <.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start, with Robolectric as the host (not part of the default test run): launches the
 * activity that the manifest's launcher intent names, gives its window focus as Android does, streams
 * the log to standard output, then plays the script file named by -Dscript. Each line,
 * "Class.method {json}", calls that public method of com.cocos.game as the engine's reflection does.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent's component names the activity class; asSubclass throws if that
        // class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
        controller.windowFocusChanged(true);
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            // A line without a space gets {}, so AppActivity.GN_accountLogin alone runs with an
            // empty object.
            String json = space < 0 ? "{}" : line.substring(space + 1).trim();
            System.out.println("> " + line);
            int dot = call.lastIndexOf('.');
            // The class is the text before the last dot, taken inside com.cocos.game; for example,
            // SDKUtil.GN_openCustomer calls SDKUtil's GN_openCustomer.
            Method method = find(Class.forName("com.cocos.game." + call.substring(0, dot)), call.substring(dot + 1));
            Class<?>[] params = method.getParameterTypes();
            // A JSONObject parameter gets the argument parsed, which throws on text that is not a
            // JSON object and stops the run. Any other parameter is handed the raw text.
            Object[] args = params.length == 0 ? new Object[0]
                    : new Object[] {params[0] == JSONObject.class ? new JSONObject(json) : json};
            // Instance methods are invoked on the launched activity, so they must be declared by
            // its class or a superclass.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : controller.get();
            Object result = method.invoke(target, args);
            settle();
            if (method.getReturnType() != void.class) {
                System.out.println("< " + call + " returned " + result);
            }
        }
    }

    /**
     * Returns the first public method, inherited ones included, that has this name and at most one
     * parameter. Among overloads, the one picked depends on the order of getMethods.
     */
    private static Method find(Class<?> type, String name) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() <= 1) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /** Runs what was queued on the game thread, waiting briefly for what other threads post there. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling and 20 ms sleeps give other threads about 200 ms to post. The final
        // idle runs what arrived during the last sleep.
        for (int i = 0; i < 10; i++) {
            GameTestBase.idle();
            Thread.sleep(20);
        }
        GameTestBase.idle();
    }
}
