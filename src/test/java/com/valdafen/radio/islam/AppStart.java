/*
 * Test helper that starts the app under Robolectric. launch clears MainActivity's playing flag,
 * creates AudioPlayerService and registers its binder, so activities that bind to the service get
 * this instance. It then starts the manifest's launcher activity and the activity that one
 * requests. start idles the main looper after each setup, so posted work has run. nextStarted and
 * nextPlayed drain Robolectric's queues of started activities and started services.
 */
package com.valdafen.radio.islam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.valdafen.radio.islam.pojo.Radio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would: the manifest's launcher activity, then the activity that it
 * opens, with AudioPlayerService ready to be bound.
 */
class AppStart {
    static AudioPlayerService service;

    static ActivityController<? extends Activity> launch(Intent launch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a fresh process, whose static flags start cleared.
        MainActivity.isPlaying = false;
        // setupService creates the service and runs its onCreate. The registered binder is what a
        // bindService call for this component receives.
        service = Robolectric.setupService(AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        // Idling after the launcher's setup lets its database callback run and start the next
        // activity before the next line reads it.
        start(launch);
        // getNextStartedActivity returns the intent the launcher started, which is then built into
        // a running activity.
        return start(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Points the database stand-in at a copy of the sample whose streams are on this port.
     */
    static void useStreamsOn(int port) throws IOException {
        // Each call writes a new temporary file, so tests that use different ports do not share
        // one.
        File database = File.createTempFile("database", ".json");
        // Every occurrence of the sample's address is replaced, so all its streams point at the
        // given port.
        Files.writeString(database.toPath(), Files.readString(Path.of("stubs/database.json"))
                .replace("127.0.0.1:8089", "127.0.0.1:" + port));
        // A system property stays set for the rest of the JVM until it is changed.
        System.setProperty("firebase.database.file", database.getPath());
    }

    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The next started activity of the given class, skipping the others; null if none.
     */
    static Intent nextStarted(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component, such as an implicit one, is compared as null and
            // never matches.
            if (activity.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The station of the latest started play request, skipping stop requests; null if none.
     */
    static Radio nextPlayed() {
        Radio radio = null;
        Intent service;
        // The whole queue is drained, so only the last play request is returned and earlier ones,
        // like stop requests, are dropped.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.hasExtra("radio")) {
                radio = service.getParcelableExtra("radio");
            }
        }
        return radio;
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Idling runs the tasks posted to the main thread during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
