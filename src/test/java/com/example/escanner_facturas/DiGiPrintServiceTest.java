/*
 * Tests DiGiPrintService on Robolectric with print jobs mocked through job(). Discovery should
 * yield one printer with capabilities. A queued job's document should be copied into the cache
 * dir, a notification posted and MainActivity started with the saved path. A failure or a cancel
 * should be passed back to the job. lastPrintedPath is a static that the service sets after a
 * save.
 */
package com.example.escanner_facturas;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintDocument;
import android.printservice.PrintJob;
import android.printservice.PrinterDiscoverySession;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiGiPrintServiceTest {
    private final byte[] pdf = "%PDF-1.4 factura".getBytes();
    /**
     * JUnit makes a new instance for each test, so each test gets its own service.
     */
    private final DiGiPrintService service = Robolectric.setupService(DiGiPrintService.class);

    /** The print system's side of a job, which only the system makes; no bytes, no document. */
    static PrintJob job(String label, byte[] bytes) throws Exception {
        PrintJob job = mock(PrintJob.class);
        PrintJobInfo info = mock(PrintJobInfo.class);
        when(job.getInfo()).thenReturn(info);
        when(info.getLabel()).thenReturn(label);
        // Without bytes, getDocument keeps the mock's default null, which is the case of a job
        // with no document.
        if (bytes != null) {
            // ParcelFileDescriptor.open needs a real File, and the service's copy is later
            // compared with these bytes.
            File source = File.createTempFile("job", ".pdf");
            Files.write(source.toPath(), bytes);
            PrintDocument document = mock(PrintDocument.class);
            when(document.getData()).thenReturn(ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY));
            when(job.getDocument()).thenReturn(document);
        }
        return job;
    }

    @Test
    public void discoveryListsTheScannerWithItsCapabilities() throws Exception {
        ServiceInfo declared = service.getPackageManager().getServiceInfo(new ComponentName(service, DiGiPrintService.class), 0);
        // The manifest must guard the service with BIND_PRINT_SERVICE, as Android requires of
        // print services.
        assertEquals(Manifest.permission.BIND_PRINT_SERVICE, declared.permission);
        // As the print system does: observe the session, start discovery, then track the printer.
        PrinterDiscoverySession session = service.onCreatePrinterDiscoverySession();
        // These hidden methods are the entry points the print system calls, and they run the
        // onStart callbacks; the mocked IPrintServiceClient receives what addPrinters sends.
        callInstanceMethod(session, "setObserver", from(IPrintServiceClient.class, mock(IPrintServiceClient.class)));
        callInstanceMethod(session, "startPrinterDiscovery", from(List.class, List.of()));
        PrinterInfo printer = session.getPrinters().get(0);
        assertEquals("DiGi Scanner", printer.getName());
        assertEquals(PrinterInfo.STATUS_IDLE, printer.getStatus());

        callInstanceMethod(session, "startPrinterStateTracking", from(PrinterId.class, printer.getId()));
        // Tracking re-adds the same printer id with capabilities, which replaces the discovered
        // entry, so the list stays at one.
        assertEquals(1, session.getPrinters().size());
        PrinterCapabilitiesInfo capabilities = session.getPrinters().get(0).getCapabilities();
        // A4 is the default because it was added with isDefault true.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, capabilities.getDefaults().getMediaSize());
        assertNotNull(capabilities.getDefaults().getResolution());
    }

    @Test
    public void printJobIsSavedNotifiedAndOpened() throws Exception {
        // The label holds a space, a slash and a dot.
        PrintJob job = job("Factura 3/4.pdf", pdf);
        service.onPrintJobQueued(job);

        // Both calls happen during onPrintJobQueued, so the save runs synchronously.
        verify(job).start();
        verify(job).complete();
        File saved = new File(DiGiPrintService.lastPrintedPath);
        assertEquals(service.getCacheDir(), saved.getParentFile());
        // Each of the space, slash and dot becomes an underscore, so "Factura 3/4.pdf" gives
        // printed_<digits>_Factura_3_4_pdf.pdf, with .pdf added after the cleaned label.
        assertTrue(saved.getName(), saved.getName().matches("printed_\\d+_Factura_3_4_pdf\\.pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals("digi_print_service_channel", notification.getChannelId());
        assertEquals("Documento impreso con exito", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The text quotes the label unchanged, slash included.
        assertEquals("Toca para abrir 'Factura 3/4.pdf' en DiGi Scanner",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Auto-cancel removes the notification once it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent carries the path in printed_file_path, the same extra as the activity
        // start checked below.
        assertEquals(saved.getPath(), shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("printed_file_path"));

        // The service starts the activity itself, not only when the notification is tapped.
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(saved.getPath(), started.getStringExtra("printed_file_path"));
    }

    @Test
    public void unlabelledJobIsSavedAsDocumento() throws Exception {
        // A null label falls back to documento in the file name.
        service.onPrintJobQueued(job(null, pdf));
        assertTrue(DiGiPrintService.lastPrintedPath.matches(".*/printed_\\d+_documento\\.pdf"));
    }

    @Test
    public void jobWithoutDocumentFailsAndSavesNothing() throws Exception {
        // lastPrintedPath is static, so it is cleared first; if it is still null afterwards, this
        // job set nothing.
        DiGiPrintService.lastPrintedPath = null;
        PrintJob job = job("Factura", null);
        service.onPrintJobQueued(job);

        // fail gets a message with this prefix, and complete is never called.
        verify(job).fail(startsWith("Error al guardar archivo impreso: "));
        verify(job, never()).complete();
        assertNull(DiGiPrintService.lastPrintedPath);
        // No partial file is left behind in the cache dir.
        assertEquals(0, service.getCacheDir().list().length);
    }

    @Test
    public void cancelRequestCancelsTheJob() {
        PrintJob job = mock(PrintJob.class);
        // The cancel request is passed straight to the job.
        service.onRequestCancelPrintJob(job);
        verify(job).cancel();
    }
}
