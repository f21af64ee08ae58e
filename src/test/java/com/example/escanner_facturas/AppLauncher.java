package com.example.escanner_facturas;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.print.PrintJobInfo;
import android.printservice.PrintDocument;
import android.printservice.PrintJob;
import android.printservice.PrinterDiscoverySession;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its Android host: launches MainActivity, lists the print
 * service's printers, prints -Dfile with -Dlabel as the print system would, and hands the intent
 * that the service started to the running activity. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        DiGiPrintService service = Robolectric.setupService(DiGiPrintService.class);

        PrinterDiscoverySession session = service.onCreatePrinterDiscoverySession();
        session.onStartPrinterDiscovery(new ArrayList<>());
        System.out.println("Printers: " + session.getPrinters());

        // The print system's side of a job, which only the system makes.
        PrintJob job = mock(PrintJob.class);
        PrintJobInfo info = mock(PrintJobInfo.class);
        PrintDocument document = mock(PrintDocument.class);
        when(job.getInfo()).thenReturn(info);
        when(info.getLabel()).thenReturn(System.getProperty("label"));
        when(job.getDocument()).thenReturn(document);
        when(document.getData()).thenReturn(ParcelFileDescriptor.open(
                new File(System.getProperty("file")), ParcelFileDescriptor.MODE_READ_ONLY));
        service.onPrintJobQueued(job);
        System.out.println("Saved: " + DiGiPrintService.lastPrintedPath);

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        activity.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
