/*
 * Tests CoreService the way another process uses it: bound through bindService and called through
 * the ServiceStatus proxy, so each call travels as a binder transaction. The first test reads the
 * log back from the pipe that openTunnel returns. The second test checks that a service created
 * again sends log traffic to a new caller binder.
 */
package util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.alrito.connection.core.ServiceStatus;
import com.alrito.pro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.LogItem;
import app.util.NetworkMonitor;

/** The status service as another process binds it: its calls go through the binder's codes. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoreServiceTest {

    /** An error the caller reports comes back among the log lines of the pipe that code 1 hands it. */
    @Test
    public void callerReadsTheLogFromThePipe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder[] bound = new IBinder[1];
        // The array lets the anonymous connection hand the binder back to the test.
        app.bindService(new Intent(app, CoreService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // With the looper paused, onServiceConnected runs only here, and bound[0] is null before
        // this.
        ShadowLooper.idleMainLooper();
        ServiceStatus status = new ServiceStatus.ServiceStatusStub.ServiceStatusProxy(bound[0]);
        status.reportError("Frankfurt 1", 3, "no route");

        List<String> lines = new ArrayList<>();
        ParcelFileDescriptor pipe = status.openTunnel(null);
        // Robolectric's pipe is a file, which reads as ended until written: the writer ends first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("pushLogs".equals(thread.getName())) {
                thread.join();
            }
        }
        try (DataInputStream in = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(pipe))) {
            // Each frame is a short length followed by that many parcel bytes, and 0x7fff ends the
            // stream. For example, a length of 40 reads 40 bytes into one LogItem.
            for (int length = in.readShort(); length != 0x7fff; length = in.readShort()) {
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, length);
                // unmarshall leaves the position at the end, so it must be reset before
                // createFromParcel reads.
                parcel.setDataPosition(0);
                lines.add(LogItem.CREATOR.createFromParcel(parcel).describe(app));
                parcel.recycle();
            }
        }
        // describe joins the name, code and message, giving "Frankfurt 1 (3): no route" for the
        // error reported above.
        assertTrue(lines.toString(), lines.contains("Frankfurt 1 (3): no route"));
    }

    /** Destroyed once its callers unbind and created again, the service sends new log lines to a new caller. */
    @Test
    public void aServiceCreatedAgainSendsTheLogToANewCaller() throws Exception {
        // The first instance is created and destroyed, so the second one starts from onCreate
        // again.
        Robolectric.buildService(CoreService.class).create().destroy();
        ServiceController<CoreService> again = Robolectric.buildService(CoreService.class).create();
        List<Integer> codes = new ArrayList<>();
        // Records the code of every transaction sent to it and reports each as handled.
        Binder caller = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                codes.add(code);
                return true;
            }
        };
        again.get().binder.openTunnel(() -> caller).close();
        // The error is logged before destroy, so the line goes out while the service is still
        // alive.
        NetworkMonitor.logError("no route");
        again.destroy();
        assertTrue(codes.contains(1));
    }
}
