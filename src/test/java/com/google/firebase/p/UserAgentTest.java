/*
 * Builds a component runtime from one fixed library version, one read from the Context and the
 * user agent component, then checks the joined string, the registrar's appended entry and the
 * Kotlin version lookup.
 */
package com.google.firebase.p;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {

    @Test
    public void userAgentFromRegisteredLibraries() {
        Context context = RuntimeEnvironment.getApplication();
        // App.onCreate ran Firebase's start without options and the app is up.
        assertEquals(Collections.emptyList(), FirebaseApp.getApps(context));

        // Runnable::run runs the runtime's work on the calling thread; the Context is registered
        // because fromContext requires it.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                LibraryVersionComponent.create("x", "1"), LibraryVersionComponent.fromContext("y", c -> c.getPackageName().length() + ""),
                Component.of(context, Context.class), DefaultUserAgentPublisher.component());
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);
        String expectedY = "y/" + context.getPackageName().length();
        // Compared as sets of space-split parts, so the order of the two entries does not matter.
        assertEquals(new HashSet<>(Arrays.asList("x/1", expectedY)),
                new HashSet<>(Arrays.asList(publisher.getUserAgent().split(" "))));

        LibraryVersion registered = LibraryVersion.create("z", "3");
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(registered);
        try {
            // The registered entry must come last, after a space.
            assertEquals(publisher.getUserAgent().length() - " z/3".length(), publisher.getUserAgent().lastIndexOf(" z/3"));
        } finally {
            // Removed in finally because the registrar is one process-wide instance shared with
            // other tests.
            GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().remove(registered);
        }

        assertEquals(kotlin.KotlinVersion.CURRENT.toString(), KotlinDetector.detectVersion());
    }
}
