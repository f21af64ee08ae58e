/*
 * Answers the print system's discovery callbacks with one fixed printer. Discovery adds it without
 * capabilities. Tracking adds it again under the same id with A4, 300 dpi colour capabilities,
 * which replaces the first entry rather than adding a second. The stop, validate and destroy
 * callbacks do nothing.
 */
package support;

import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import java.util.Collections;
import java.util.List;

/**
 * Offers the service's one printer, "DiGi Scanner", and its capabilities once it is tracked.
 */
public final class ScannerDiscoverySession extends PrinterDiscoverySession {
    private final PrintService service;

    public ScannerDiscoverySession(PrintService service) {
        this.service = service;
    }

    private PrinterInfo.Builder printer() {
        // The fixed local id yields equal PrinterIds on every call, which lets the tracked entry
        // replace the discovered one.
        return new PrinterInfo.Builder(service.generatePrinterId("digi_scanner"), "DiGi Scanner",
                PrinterInfo.STATUS_IDLE);
    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
        addPrinters(Collections.singletonList(printer().build()));
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {
        // Each true isDefault flag makes A4 and 300 dpi the defaults; setColorModes takes the
        // supported mask, then the default, and both are colour only.
        PrinterCapabilitiesInfo capabilities = new PrinterCapabilitiesInfo.Builder(printerId)
                .addMediaSize(PrintAttributes.MediaSize.ISO_A4, true)
                .addResolution(new PrintAttributes.Resolution("default", "300 dpi", 300, 300), true)
                .setColorModes(PrintAttributes.COLOR_MODE_COLOR, PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        addPrinters(Collections.singletonList(printer().setCapabilities(capabilities).build()));
    }

    @Override
    public void onStopPrinterDiscovery() {
    }

    @Override
    public void onValidatePrinters(List<PrinterId> printerIds) {
    }

    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {
    }

    @Override
    public void onDestroy() {
    }
}
