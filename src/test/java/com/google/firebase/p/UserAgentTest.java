package com.google.firebase.p;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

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

        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                h_2.a("x", "1"), h_2.b("y", c -> c.getPackageName().length() + ""),
                Component.of(context, Context.class), c_2.b());
        i_2 publisher = runtime.get(i_2.class);
        String expectedY = "y/" + context.getPackageName().length();
        assertEquals(new HashSet<>(Arrays.asList("x/1", expectedY)),
                new HashSet<>(Arrays.asList(publisher.a().split(" "))));

        f_2 registered = f_2.a("z", "3");
        d_2.a().b().add(registered);
        try {
            assertEquals(publisher.a().length() - " z/3".length(), publisher.a().lastIndexOf(" z/3"));
        } finally {
            d_2.a().b().remove(registered);
        }

        assertEquals(kotlin.KotlinVersion.CURRENT.toString(), e_2.a());
    }
}
