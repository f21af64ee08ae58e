/*
 * Tests MainActivity on Robolectric. Launching installs an uncaught-exception handler and a print
 * channel, keeps a printed or viewed file's path in pendingFilePath only when it lies in the cache
 * dir, and copies viewed documents there. Each new intent sends at most one path over the channel.
 * Channel calls are read back from Log, where PlatformChannel writes them under the channel name.
 */
package com.example.escanner_facturas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;

import support.ActivityExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The default handler is JVM-wide and launch replaces it, so it is saved here and put back
     * after each test; otherwise later tests would see a handler chained to an old activity.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] pdf = "%PDF-1.4 factura".getBytes();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private ActivityController<MainActivity> launch(Intent intent) {
        // setup runs create, start and resume, so the intent is handled before the controller
        // returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private String viewed(Uri uri) {
        return launch(new Intent(Intent.ACTION_VIEW, uri)).get().pendingFilePath;
    }

    private static Intent printed(String path) {
        return new Intent().putExtra("printed_file_path", path);
    }

    private static List<ShadowLog.LogItem> channelCalls() {
        // Each send logs one item under this channel name, for example
        // onPrintedFileReceived(/newest.pdf).
        return ShadowLog.getLogsForTag("com.example.escanner_facturas/print");
    }

    @Test
    public void launchInstallsHandlerMakesChannelAndStoresPath() {
        String path = app.getCacheDir() + "/printed_1_a.pdf";
        MainActivity activity = launch(printed(path)).get();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ActivityExceptionHandler);
        assertNotNull(activity.printChannel);
        assertEquals(path, activity.pendingFilePath);
    }

    @Test
    public void printedPathOutsideCacheDirIsDroppedAndStopsTheIntent() throws Exception {
        File outside = new File(app.getFilesDir(), "scan.pdf");
        Files.write(outside.toPath(), pdf);
        // The extra starts with the cache dir but resolves through .. to files/scan.pdf, outside
        // it.
        Intent intent = printed(app.getCacheDir() + "/../files/scan.pdf").setAction(Intent.ACTION_VIEW)
                .setData(Uri.fromFile(outside));

        // Such an extra drops the path, and the intent's VIEW data is not copied either, which
        // leaves the cache dir empty.
        assertNull(launch(intent).get().pendingFilePath);
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void viewIntentCopiesTheDocumentIntoTheCacheDir() throws Exception {
        Uri content = Uri.parse("content://docs/document/7");
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(pdf));
        // The cursor reports column 0 for _display_name and factura.pdf as its value, as a
        // documents provider would.
        shadowOf(app.getContentResolver()).setCursor(content, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return "_display_name".equals(column) ? 0 : -1;
            }

            public String getString(int index) {
                return "factura.pdf";
            }

            public void close() {
            }
        });
        String copy = viewed(content);
        // A content URI is named by its display name, factura.pdf.
        assertEquals(new File(app.getCacheDir(), "factura.pdf").getPath(), copy);
        assertArrayEquals(pdf, Files.readAllBytes(new File(copy).toPath()));

        File source = new File(app.getFilesDir(), "scan.pdf");
        Files.write(source.toPath(), pdf);
        // A file URI is named by its last path segment.
        assertEquals(new File(app.getCacheDir(), "scan.pdf").getPath(), viewed(Uri.fromFile(source)));

        // No cursor is registered for this URI, so with no display name a generated
        // document_<digits>.pdf is used.
        Uri nameless = Uri.parse("content://docs");
        shadowOf(app.getContentResolver()).registerInputStream(nameless, new ByteArrayInputStream(pdf));
        assertTrue(viewed(nameless).matches(".*/cache/document_\\d+\\.pdf"));
    }

    @Test
    public void newIntentSendsItsPathElseTheLastPrintedOneOverTheChannel() {
        ActivityController<MainActivity> controller = launch(new Intent());
        String path = app.getCacheDir() + "/printed_1_a.pdf";
        // This older path should lose to the intent's extra.
        DiGiPrintService.lastPrintedPath = "/older.pdf";

        // The extra wins over lastPrintedPath, which is cleared anyway.
        controller.newIntent(printed(path));
        assertEquals("onPrintedFileReceived(" + path + ")", channelCalls().get(0).msg);
        assertNull(DiGiPrintService.lastPrintedPath);
        assertNull(controller.get().pendingFilePath);

        DiGiPrintService.lastPrintedPath = "/newest.pdf";
        // The first empty intent falls back to /newest.pdf and clears it; the second finds nothing
        // and sends nothing, so there are two calls in all.
        controller.newIntent(new Intent());
        controller.newIntent(new Intent());
        assertEquals(2, channelCalls().size());
        assertEquals("onPrintedFileReceived(/newest.pdf)", channelCalls().get(1).msg);
        assertNull(DiGiPrintService.lastPrintedPath);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndReachesThePreviousHandler() {
        Throwable[] reached = new Throwable[1];
        // This is installed before launch so that it becomes the previous handler the activity's
        // handler chains to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reached[0] = error);
        launch(new Intent());
        Error error = new Error("boom");

        // The handler launch installed is called directly, as the runtime would call it for an
        // uncaught throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        assertSame(error, reached[0]);
        // The log tag is the activity's simple class name.
        assertSame(error, ShadowLog.getLogsForTag("MainActivity").get(0).throwable);
    }
}
