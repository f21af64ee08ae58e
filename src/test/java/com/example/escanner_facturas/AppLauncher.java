/*
 * Drives the app end to end on Robolectric from the command line, using the real activity and
 * print service, a mocked print job built from a file on disk, and console output after each
 * stage. The file and label system properties pick the document, and the label may be absent.
 */
package com.example.escanner_facturas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.printservice.PrinterDiscoverySession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app on Robolectric, its Android host here: launches MainActivity, lists the print
 * service's printers, prints -Dfile labelled -Dlabel as the print system would, and hands the
 * intent that the service started to the running activity. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        // Sends Log output, including each channel call, to the console.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        DiGiPrintService service = Robolectric.setupService(DiGiPrintService.class);

        PrinterDiscoverySession session = service.onCreatePrinterDiscoverySession();
        // onStartPrinterDiscovery is called directly, without the observer the print system would
        // set first.
        session.onStartPrinterDiscovery(List.of());
        System.out.println("Printer: " + session.getPrinters().get(0).getName());

        // Without -Dfile, getProperty gives null and the run fails here.
        byte[] document = Files.readAllBytes(Path.of(System.getProperty("file")));
        // With no -Dlabel the label is null, so the file is named with documento.
        service.onPrintJobQueued(DiGiPrintServiceTest.job(System.getProperty("label"), document));
        System.out.println("Saved: " + DiGiPrintService.lastPrintedPath);

        for (Notification notification : shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The activity the service started is handed to the running activity as a new intent,
        // which sends the path over the channel and so logs it.
        activity.newIntent(shadowOf(service).getNextStartedActivity());
    }
}
