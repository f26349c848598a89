/*
 * Gates starting the barcode camera on the CAMERA permission. When the permission is already held,
 * barcodeResumeWithCheck calls barcodeResume at once; otherwise it only shows the system request,
 * and nothing in this class calls barcodeResume after the user answers.
 */
package net.lanranor.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs BarcodeReaderActivity.barcodeResume only once the camera permission is granted; asks for
 * it otherwise.
 */
final class BarcodeReaderActivityPermissionsDispatcher {

    /**
     * The system returns the user's answer with this request code, 0.
     */
    private static final int REQUEST_BARCODERESUME = 0;

    private static final String[] PERMISSION_BARCODERESUME = new String[]{Manifest.permission.CAMERA};

    private BarcodeReaderActivityPermissionsDispatcher() {
    }

    static void barcodeResumeWithCheck(BarcodeReaderActivity target) {
        if (ContextCompat.checkSelfPermission(target, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            target.barcodeResume();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_BARCODERESUME, REQUEST_BARCODERESUME);
        }
    }
}
