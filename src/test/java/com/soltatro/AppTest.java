package com.soltatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Runs the app in Robolectric against the stub server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected Context ctx;
    private ExecutorService background;

    @Before
    public void startServer() throws Exception {
        // The app's background tasks run on a pool of this test's own, so none outlives it.
        background = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(background);
        server = new StubServer(0).start();
        ServerConnections.BASE_URL = server.url();
        ServerConnections.S3_ENDPOINT = server.s3Url();
        System.setProperty("twitter4j.restBaseURL", server.url() + "twitter/1.1/");
        ctx = RuntimeEnvironment.getApplication();
        // The app keeps its running sync tasks in statics, which outlive a test's application.
        AppUtils.syncTask = null;
        AppUtils.sendContactTask = null;
        AppUtils.getDetailTask = null;
        AppUtils.isFailed = false;
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        background.shutdown();
        background.awaitTermination(30, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            SystemClock.sleep(0);
        }
    }

    /** Registers a number on the server as the app does, and stores it as the signed-in user. */
    protected StubServer.User signIn(String isd, String number) throws Exception {
        ServerConnections.sendSms(number, isd, "", AppUtils.getDeviceToken(ctx));
        String phone = StubServer.sixteen(isd + number);
        ServerConnections.verifyCode(phone, isd, server.codes.get(phone), "", AppUtils.getDeviceToken(ctx), "", "", isd);
        AppPreferences.setphone(ctx, phone);
        AppPreferences.setCode(ctx, isd);
        return server.users.get(phone);
    }
}
