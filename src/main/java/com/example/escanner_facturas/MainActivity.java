/*
 * Hosts the app's UI and receives documents to pass on through the
 * "com.example.escanner_facturas/print" platform channel. handleIntent accepts either a
 * "printed_file_path" extra, kept only if it lies inside the cache directory, or an ACTION_VIEW
 * uri whose content is copied into the cache. Either way the result is stored in pendingFilePath.
 * onCreate only stores this value, while onNewIntent sends it, or DiGiPrintService.lastPrintedPath
 * when nothing is pending, as "onPrintedFileReceived" and then clears both.
 */
package com.example.escanner_facturas;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import bridge.PlatformChannel;

import common.Closeables;
import common.Streams;

import embedding.HostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lang.Equality;

import support.ActivityExceptionHandler;

public final class MainActivity extends HostActivity {
    /**
     * Created in onCreate, so it is null before that call.
     */
    public PlatformChannel printChannel;
    /**
     * Written only by handleIntent and cleared after each send in onNewIntent.
     */
    public String pendingFilePath = null;

    public final String CHANNEL_NAME = "com.example.escanner_facturas/print";

    /**
     * For content uris the DISPLAY_NAME of the first row is used; otherwise, or when it is
     * missing, the text after the last slash of the path is used, e.g. "/storage/x/factura.pdf"
     * gives "factura.pdf", and a path with no slash gives null.
     */
    public final String resolveFileName(Uri uri) throws IOException {
        String result = null;
        if (Equality.areEqual(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            Cursor query = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        int idx = query.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // getColumnIndex gives -1 when the provider has no DISPLAY_NAME column,
                        // and the name then stays null.
                        if (idx != -1) {
                            result = query.getString(idx);
                        }
                    }
                } catch (Throwable th) {
                    // The cursor is closed on both the failing path and the normal path.
                    try {
                        throw th;
                    } finally {
                        Closeables.closeFinally(query, th);
                    }
                }
                query.close();
            }
        }
        if (result == null) {
            String path = uri.getPath();
            if (path != null) {
                int slash = path.lastIndexOf('/');
                if (slash != -1) {
                    result = path.substring(slash + 1);
                }
            }
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, so "<cache>/../x" is
     * rejected.
     */
    private boolean isInCacheDir(String path) {
        try {
            String base = getApplicationContext().getCacheDir().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as "<cache>2/f.pdf" from matching, and
            // the cache directory itself does not pass either.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void handleIntent(Intent intent) {
        String path = null;
        // This branch returns even when the path is rejected, so intents from the print service,
        // which also carry ACTION_VIEW, never reach the uri copy below.
        if (intent.hasExtra("printed_file_path")) {
            String extraPath = intent.getStringExtra("printed_file_path");
            if (extraPath != null && isInCacheDir(extraPath)) {
                pendingFilePath = extraPath;
            }
            return;
        }

        if (Equality.areEqual(intent.getAction(), Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    String name = resolveFileName(uri);
                    // Both the resolved and the fallback name later pass through File.getName,
                    // which keeps only the last segment, so "a/../b.pdf" is written as "b.pdf"
                    // inside the cache directory, overwriting any earlier copy with that name.
                    if (name == null) {
                        name = "document_" + System.currentTimeMillis() + ".pdf";
                    }
                    // Solo el nombre del archivo, sin componentes de ruta
                    File destFile = new File(getApplicationContext().getCacheDir(), new File(name).getName());
                    InputStream input = resolver.openInputStream(uri);
                    if (input != null) {
                        try {
                            FileOutputStream output = new FileOutputStream(destFile);
                            try {
                                Streams.copy(input, output);
                            } catch (Throwable th) {
                                Closeables.closeFinally(output, th);
                                throw th;
                            }
                            output.close();
                        } catch (Throwable th) {
                            Closeables.closeFinally(input, th);
                            throw th;
                        }
                        input.close();
                    }
                    path = destFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }
                if (path != null) {
                    pendingFilePath = path;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel is created before the launch intent is handled.
        printChannel = new PlatformChannel(CHANNEL_NAME);
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler receives the previous default handler, so it can be kept in the chain.
        Thread.setDefaultUncaughtExceptionHandler(new ActivityExceptionHandler(this, defaultHandler));
        Intent incomingIntent = getIntent();
        if (incomingIntent != null) {
            // A launching intent only fills pendingFilePath here, and nothing is sent from
            // onCreate.
            handleIntent(incomingIntent);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // A pending path takes precedence over the service's static one, and both are cleared
        // after a send, so when both are set only pendingFilePath is delivered.
        String pendingToSend = pendingFilePath;
        if (pendingToSend == null) {
            pendingToSend = DiGiPrintService.lastPrintedPath;
        }
        if (pendingToSend != null) {
            // Both values are cleared even when the channel is null and nothing is sent.
            if (printChannel != null) {
                printChannel.send("onPrintedFileReceived", pendingToSend, null);
            }
            pendingFilePath = null;
            DiGiPrintService.lastPrintedPath = null;
        }
    }
}
