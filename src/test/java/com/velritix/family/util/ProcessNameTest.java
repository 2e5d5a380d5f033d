package com.velritix.family.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * GlobalApplication skips its set-up when Util.getCurProcessName names the push (":bdservice_v1")
 * or crash upload (":remote") process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProcessNameTest {

    private ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        return new ActivityManager.RunningAppProcessInfo(name, pid, null);
    }

    @Test
    public void nameOfTheProcessWithOurPid() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        shadowOf(am).setProcesses(Arrays.asList(process(pkg, Process.myPid() + 1),
                process(pkg + ":remote", Process.myPid())));
        assertEquals(pkg + ":remote", Util.getCurProcessName(app));

        shadowOf(am).setProcesses(Arrays.asList(process(pkg + ":bdservice_v1", Process.myPid()),
                process(pkg, Process.myPid() + 1)));
        assertEquals(pkg + ":bdservice_v1", Util.getCurProcessName(app));
    }

    @Test
    public void unknownProcessGivesNull() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process(app.getPackageName(), Process.myPid() + 1)));
        assertNull(Util.getCurProcessName(app));
    }
}
