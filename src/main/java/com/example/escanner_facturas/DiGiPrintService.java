/*
 * Acts as an Android print service that saves each queued print job's PDF into the app cache
 * instead of printing it. onPrintJobQueued starts the job, copies the document data to a cache
 * file whose name comes from the sanitized job label, completes the job and then announces the
 * file. The path goes out three ways: the static lastPrintedPath field, a notification whose tap
 * opens MainActivity, and a direct MainActivity launch, the last two carrying the
 * "printed_file_path" extra. MainActivity reads and clears lastPrintedPath, so that static field
 * is the state the two classes share. Any failure before completion fails the job.
 */
package com.example.escanner_facturas;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.printservice.PrintDocument;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import common.Closeables;
import common.Streams;

import notifications.NotificationBuilder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import support.ScannerDiscoverySession;

public final class DiGiPrintService extends PrintService {

    // Variable global para guardar la ruta del último PDF impreso
    public static String lastPrintedPath = null;

    @Override
    public final PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        // The discovery session receives this service so it can list the virtual printer.
        return new ScannerDiscoverySession(
            this
        ); // Presentar la impresora en la lista
    }

    @Override
    public final void onPrintJobQueued(PrintJob printJob) {
        // The job is started before its document is read, and every later branch ends it with
        // complete or fail.
        printJob.start(); // Iniciar el trabajo

        // A job without a label falls back to "documento", and this unsanitized name is what the
        // notification shows.
        String name = printJob.getInfo().getLabel();
        if (name == null) {
            name = "documento";
        }

        // Each character outside ASCII letters, digits, underscore and hyphen becomes an
        // underscore, so "Factura 01/2.pdf" becomes "Factura_01_2_pdf" and no slash can reach the
        // file path.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("[^a-zA-Z0-9_-]");
        java.util.regex.Matcher matcher = pattern.matcher(name);
        String safeName = matcher.replaceAll("_");

        // With the timestamp prefix, repeated labels give distinct files, e.g.
        // "printed_<millis>_Factura_01_2_pdf.pdf".
        File file = new File(getCacheDir(), "printed_" + System.currentTimeMillis() + "_" + safeName + ".pdf");

        try {
            PrintDocument document = printJob.getDocument();
            // Each missing piece (document, data descriptor or file descriptor) throws an
            // IOException, which the outer catch turns into a failed job.
            if (document == null) {
                throw new java.io.IOException("Documento nulo");
            }

            ParcelFileDescriptor fileDescriptor = document.getData();
            if (fileDescriptor == null) {
                throw new java.io.IOException("Datos de documento nulos");
            }

            FileInputStream fis;
            FileDescriptor fd = fileDescriptor.getFileDescriptor();
            if (fd != null) {
                fis = new FileInputStream(fd);
            } else {
                throw new java.io.IOException("File descriptor nulo");
            }

            // If the copy throws, the output stream and then the input stream are handed to
            // Closeables.closeFinally with the pending throwable before it is rethrown, and an
            // Exception then reaches the outer catch.
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    Streams.copy(fis, fos);
                } catch (Throwable th) {
                    Closeables.closeFinally(fos, th);
                    throw th;
                }
                fos.close();
            } catch (Throwable th) {
                Closeables.closeFinally(fis, th);
                throw th;
            }
            fis.close();

            // The job is completed only after both streams are closed, and lastPrintedPath is set
            // after that, so the path always names a fully written file.
            printJob.complete(); // Completar el trabajo de impresión

            // Guardar la ruta para que MainActivity pueda recogerla
            lastPrintedPath = file.getAbsolutePath();

            // Mostrar notificación informativa que al tocarla abre el archivo
            showPrintNotification(file.getAbsolutePath(), name);

            // Abrir la aplicación DiGi Scanner automáticamente
            try {
                // The launch has its own catch, so an error here is only printed instead of
                // reaching the outer catch and calling fail on an already completed job.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("printed_file_path", file.getAbsolutePath());
                // Starting an activity from a service needs NEW_TASK, and SINGLE_TOP with
                // CLEAR_TOP lets an existing MainActivity receive the intent through onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure message carries the exception text to the print framework.
            printJob.fail("Error al guardar archivo impreso: " + e.getMessage()); // Fallar el trabajo de impresión
        }
    }

    @Override
    public final void onRequestCancelPrintJob(PrintJob printJob) {
        printJob.cancel(); // Cancelar el trabajo de impresión si se solicita
    }

    public final void showPrintNotification(String path, String fileName) {
        android.app.NotificationManager notificationManager =
            (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "digi_print_service_channel";
        // Channels exist only from API 26, and creating one with an id that already exists does
        // not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.app.NotificationChannel channel = new android.app.NotificationChannel(
                channelId,
                "Servicio de Impresion DiGi Scanner",
                android.app.NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Notificaciones para documentos impresos a DiGi Scanner");
            notificationManager.createNotificationChannel(channel);
        }

        // Crear la acción que se ejecuta al tocar la notificación
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("printed_file_path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent and
        // replaces its extras, so a tap always opens the latest path.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationBuilder builder = new NotificationBuilder(this, channelId);
        builder.notification.icon = android.R.drawable.stat_sys_download_done;
        builder.title = NotificationBuilder.limit("Documento impreso con exito");
        builder.text = NotificationBuilder.limit("Toca para abrir '" + fileName + "' en DiGi Scanner");
        builder.priority = Notification.PRIORITY_HIGH;
        builder.contentIntent = pendingIntent;
        builder.notification.flags |= Notification.FLAG_AUTO_CANCEL; // Se borra automáticamente al tocarla

        Notification notification = builder.build();
        // The fixed id 1001 makes each new print replace the previous notification rather than
        // stack.
        notificationManager.notify(1001, notification);
    }
}
