package com.calrezo;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calrezo.module.network.activity.HJSafeScanActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.tools.HJSaveShuiYinImage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the server replacement for a test and lets the main looper run while the app's own
 * threads (HTTP, timers) finish their work.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static CityServer startServer() {
        CityServer server = new CityServer();
        int port = server.start();
        NetworkApi.apiHost = "127.0.0.1:" + port;
        NetworkApi.h5Host = NetworkApi.apiHost;
        HJBoxService.pingHost = "127.0.0.1";
        HJSafeScanActivity.pingHost = "127.0.0.1";
        HJSaveShuiYinImage.timeSource = server.baseUrl();
        bindBoxService();
        return server;
    }

    /**
     * Robolectric doesn't start a bound service by itself: this creates HJBoxService as the
     * system would and hands its binder to the activities that bind it.
     */
    public static HJBoxService bindBoxService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HJBoxService.class);
        HJBoxService service = Robolectric.buildService(HJBoxService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HJBoxService.class),
                service.onBind(intent));
        return service;
    }

    /**
     * Lets the app's requests still under way end within the test, then stops the server, so no
     * late reply reaches the next test.
     */
    public static void stopServer(CityServer server) throws Exception {
        waitFor(() -> false, 300);
        server.stop();
        waitFor(() -> false, 100);
    }

    /** Runs the main looper until the condition holds, for at most timeoutMillis. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
