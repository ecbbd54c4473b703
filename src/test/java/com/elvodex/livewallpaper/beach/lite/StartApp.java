/*
 * Walks the app end to end and narrates each stage; it asserts nothing. First the launcher start
 * of LaunchActivity and its preview round trip. Then CustomWallpaperService's engine, hosted by
 * EngineHost as the preview and on the home screen, with real-time sleeps while frames are drawn.
 * Last, the settings activity named in the wallpaper metadata XML, followed through to
 * SettingsActivity's buttons.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvodex.livewallpaper.tools.Installation;

import net.rbgrn.opengl.GL10StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app's own classes in Robolectric, doing only what Android's launcher and
 * wallpaper system would do, and prints what happens. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    /**
     * The android attribute namespace, needed to read settingsActivity from the wallpaper XML.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // id() is called twice so the output shows whether it returns the same value.
        say("installation id: " + Installation.id() + " (again: " + Installation.id() + ")");

        say("1. The launcher starts LaunchActivity");
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent preview = shadowOf(launch.get()).getNextStartedActivityForResult().intent;
        say("   opened: " + preview + " component: "
                + preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        say("   finished while the preview is open: " + launch.get().isFinishing());
        // Feeding the result back finishes the launcher activity; pause, stop and destroy then
        // complete its lifecycle.
        shadowOf(launch.get()).receiveResult(preview, Activity.RESULT_OK, null);
        say("   finished once the preview returns: " + launch.get().isFinishing());
        launch.pause().stop().destroy();

        // One service instance backs both engines below.
        CustomWallpaperService service = Robolectric.setupService(CustomWallpaperService.class);
        say("2a. The wallpaper runs as the preview");
        // true hosts the engine as the preview; the home-screen run below passes false.
        EngineHost host = new EngineHost(service, true).show();
        render(3000);
        // Clears earlier starts so each getNextStartedActivity below reflects only the tap just
        // before it.
        shadowOf(app).clearNextStartedActivities();
        // 40 px above the bottom edge targets the banner; the centre tap that follows is the
        // comparison.
        host.tap(EngineHost.WIDTH / 2f, EngineHost.HEIGHT - 40);
        say("   tap on the banner opened: " + shadowOf(app).getNextStartedActivity());
        host.tap(EngineHost.WIDTH / 2f, EngineHost.HEIGHT / 2f);
        say("   tap on the scene opened: " + shadowOf(app).getNextStartedActivity());
        hideAndDestroy(host);

        say("2b. The wallpaper runs on the home screen");
        host = new EngineHost(service, false).show();
        render(3000);
        // Sends offsets 0, 0.25, 0.5, 0.75 and 1 with a 0.25 step. strafeX is printed at once and
        // 0.7 s later to show it moving toward each target, then once more after 2.5 s.
        for (int screen = 0; screen <= 4; screen++) {
            host.engine.onOffsetsChanged(screen / 4f, 0.5f, 0.25f, 0f, 0, 0);
            say("   offset " + screen / 4f + " sent, strafe now " + host.strafeX());
            Thread.sleep(700);
            say("   strafe 0.7 s later " + host.strafeX());
        }
        Thread.sleep(2500);
        say("   strafe once settled " + host.strafeX());
        hideAndDestroy(host);

        say("3. The wallpaper picker opens the settings that xml/wallpaper names");
        PackageManager pm = app.getPackageManager();
        ServiceInfo info = pm.getServiceInfo(new ComponentName(app, CustomWallpaperService.class), PackageManager.GET_META_DATA);
        // The service's meta-data holds the wallpaper XML's resource id; the loop below stops at
        // the first start tag, the root element, which carries settingsActivity.
        XmlResourceParser parser = app.getResources().getXml(info.metaData.getInt("android.service.wallpaper"));
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        String settings = parser.getAttributeValue(ANDROID_NS, "settingsActivity");
        say("   settingsActivity: " + settings);
        Intent open = new Intent().setClassName(app, settings);
        Activity opened = Robolectric.buildActivity(Prefs.class, open).setup().get();
        say("   " + opened.getClass().getSimpleName() + " finished: " + opened.isFinishing());
        // Whatever Prefs started is handed to SettingsActivity as its launching intent.
        Intent next = shadowOf(opened).getNextStartedActivity();
        say("   it opened: " + next);
        Activity screen = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // Buttons are taken as all children of the free-settings button's parent, so each child
        // must be a Button or the cast fails.
        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.button_free_settings).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            say("   " + screen.getClass().getSimpleName() + " button \"" + button.getText() + "\""
                    + (button.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (button.isEnabled() ? "" : " (disabled)"));
        }
        screen.findViewById(R.id.button_close).performClick();
        say("   after Close, " + screen.getClass().getSimpleName() + " finished: " + screen.isFinishing());
    }

    /**
     * Frames are counted across a real sleep because drawing goes on while the test thread waits;
     * the quad counts describe only the last frame.
     */
    private void render(long ms) throws InterruptedException {
        long before = GL10StandIn.framesDrawn;
        Thread.sleep(ms);
        say("   GL: " + (GL10StandIn.framesDrawn - before) + " frames drawn in " + ms + " ms, "
                + GL10StandIn.quadsInLastFrame + " quads in the last frame, "
                + GL10StandIn.screenQuadsInLastFrame + " of them in screen pixels (the banner)");
    }

    private void hideAndDestroy(EngineHost host) throws InterruptedException {
        // The 100 ms pause lets a frame already under way finish, so the following second shows
        // whether drawing stopped.
        host.engine.onVisibilityChanged(false);
        Thread.sleep(100);
        long hidden = GL10StandIn.framesDrawn;
        Thread.sleep(1000);
        say("   hidden: " + (GL10StandIn.framesDrawn - hidden) + " frames drawn in 1000 ms");
        host.destroy();
    }

    /**
     * Writes to stdout, where ShadowLog was also pointed, so log lines and these lines interleave.
     */
    private static void say(String line) {
        System.out.println(line);
    }
}
