/*
 * Scans one code with the camera and hands its text back to the caller as CAPTURED_TEXT with
 * RESULT_OK. onCreate reads the timeout, scan mode and overlay flag from configuration and starts
 * continuous decoding. onResume starts the camera and a timeout timer, and onPause stops both. If
 * the timer fires before anything is read, a dialog offers manual entry, which returns empty text,
 * or a retry, which restarts the timer. The cancel button finishes without setting a result.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

public class BarcodeReaderActivity extends AppCompatActivity {

    public static final String CAPTURED_TEXT = "captured_text";
    @Bind(R.id.barcode_view)
    CompoundBarcodeView mBarcodeView;
    @Bind(R.id.lead_qr_code_scanner)
    ImageView mQRCodeScanner;
    @Bind(R.id.lead_qr_code_background)
    ImageView mQRCodeBackground;
    @Bind(R.id.lead_capture_description) TextView mScannerDescription;

    /**
     * Scan mode values are passed to the barcode view in the SCAN_MODE extra of a plain Intent.
     */
    private static final String QR_CODE_MODE = "QR_CODE_MODE";
    private static final String BARCODE_MODE = "ONE_D_MODE";
    private static final String SCAN_MODE = "SCAN_MODE";
    /**
     * Values of the "lead_scan_code_type" setting: 1 selects one-dimensional codes and 2 selects
     * QR. Any other value, including 0 when unset, leaves the view's default formats.
     */
    private static final int QR_CODE_TYPE = 2;
    private static final int BAR_CODE_TYPE = 1;
    /**
     * Created on the first setTimerHandler call and reused after that.
     */
    private Handler mScannerCredentialHandler;
    /**
     * Timeout in milliseconds.
     */
    private int mScannerCredentialTimeout;

    @OnClick(R.id.lead_register_cancel_button)
    public void cancelLeadRegister() {
        super.finish();
    }
    private BarcodeCallback readerCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            final String scannedResult = result.getText();
            // The first decoded result ends the activity. possibleResultPoints is left empty.
            closeActivity(scannedResult);
        }

        @Override
        public void possibleResultPoints(final List<ResultPoint> resultPoints) {
        }
    };

    @Bind(R.id.lead_register_cancel_button) ImageButton mRegisterCancelButton;

    /**
     * Runs when the timeout expires. It drops any pending copy of itself, then asks the user how
     * to go on.
     */
    protected Runnable mRunnableScannerCredential = () -> {

        removeTimerHandler();

        showLeadCodeNotRecognizedDialog();
    };

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qrcode_reader);
        ButterKnife.bind(this);

        String scannerCredentialTimeout = ResourceManager.getString("scanner_credential_timeout",
                AppgradeApplication.getAppEventSlug());
        // A missing or "0" setting falls back to 10 seconds; a setting of "15" gives 15000 ms.
        if (TextUtils.isEmpty(scannerCredentialTimeout) || scannerCredentialTimeout.equals("0")) {
            scannerCredentialTimeout = "10";
        }
        mScannerCredentialTimeout = (Integer.parseInt(scannerCredentialTimeout) * 1000);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        String leadCodeType = ResourceManager.getString("lead_scan_code_type", AppgradeApplication.getAppEventSlug());
        int type = TextUtils.isEmpty(leadCodeType) ? 0 : Integer.parseInt(leadCodeType);

        if(type == BAR_CODE_TYPE) {
            final Intent intent = new Intent();
            intent.putExtra(SCAN_MODE, BARCODE_MODE);
            mBarcodeView.initializeFromIntent(intent);
        } else if (type == QR_CODE_TYPE) {
            final Intent intent = new Intent();
            intent.putExtra(SCAN_MODE, QR_CODE_MODE);
            mBarcodeView.initializeFromIntent(intent);
        }

        mBarcodeView.decodeContinuous(readerCallback);
        mBarcodeView.setStatusText("");

        // Check to show custom view
        if( ResourceManager.getFlag("qr_code_preference_enable") ) {
            mBarcodeView.getViewFinder().setVisibility(View.INVISIBLE);
            mQRCodeBackground.setVisibility(View.VISIBLE);
            mQRCodeScanner.setVisibility(View.VISIBLE);
        }

        mScannerDescription.setText(ResourceManager.getString(R.string.lead_capture_hint_text));


        // Camera permission is checked through BarcodeReaderActivityPermissionsDispatcher.
        // barcodeResume below has an empty body, so the scanner itself is started in onResume.
        BarcodeReaderActivityPermissionsDispatcher.barcodeResumeWithCheck(this);
    }

    /**
     * Removing any pending run before posting keeps at most one timeout queued, and each call
     * restarts the full wait.
     */
    private void setTimerHandler() {

        if (mScannerCredentialHandler == null) {
            mScannerCredentialHandler = new Handler();
        } else {
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
        }

        mScannerCredentialHandler.postDelayed(mRunnableScannerCredential, mScannerCredentialTimeout);
    }

    private void removeTimerHandler() {
        if (mScannerCredentialHandler != null) {
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
        }
    }

    private void showLeadCodeNotRecognizedDialog() {
        // No dialog is shown once the activity is finishing, for example right after a scan closed
        // it.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ResourceManager.getString(R.string.lead_code_not_recognized_title));
            builder.setMessage(ResourceManager.getString(R.string.lead_code_not_recognized_description));
            builder.setPositiveButton(ResourceManager.getString(R.string.lead_code_not_recognized_manual),
                    (dialog, which) -> {
                        dialog.dismiss();

                        closeActivity("");
                    });
            builder.setNegativeButton(ResourceManager.getString(R.string.button_retry),
                    (dialog, which) -> {
                        dialog.dismiss();

                        setTimerHandler();
                    });
            // Not cancelable, so the user must pick manual entry or retry.
            builder.setCancelable(false);
            builder.show();
        }
    }

    public void barcodeResume(){}

    @Override
    protected void onResume() {
        super.onResume();

        mBarcodeView.resume();

        setTimerHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mBarcodeView.pause();

        // Stopping the timer here keeps the dialog from appearing while the screen is in the
        // background; onResume restarts the full wait.
        removeTimerHandler();
    }

    /**
     * The launching intent is reused as the result data, carrying the text under CAPTURED_TEXT.
     * Manual entry passes an empty string.
     */
    public void closeActivity(String text) {
        getIntent().putExtra(CAPTURED_TEXT, text);
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }
}
