/*
 * Binds the barcode screen's views to BarcodeReaderActivity's fields and connects its cancel
 * button. bind looks up each id in the source through the finder; findRequiredView fails with the
 * quoted description when a view is missing, and castView stores the view as the field's type.
 * unbind clears the same five fields, so the activity no longer holds its views after unbinding.
 */
package net.lanranor.util;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class BarcodeReaderActivity$$ViewBinder<T extends net.lanranor.util.BarcodeReaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_view, "field 'mBarcodeView'");
    target.mBarcodeView = finder.castView(view, R.id.barcode_view, "field 'mBarcodeView'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    target.mQRCodeScanner = finder.castView(view, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    target.mQRCodeBackground = finder.castView(view, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    view = finder.findRequiredView(source, R.id.lead_capture_description, "field 'mScannerDescription'");
    target.mScannerDescription = finder.castView(view, R.id.lead_capture_description, "field 'mScannerDescription'");
    // The description names both the field and the click method, because a missing cancel button
    // breaks both bindings.
    view = finder.findRequiredView(source, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton' and method 'cancelLeadRegister'");
    target.mRegisterCancelButton = finder.castView(view, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton'");
    // DebouncingOnClickListener ignores clicks that follow one it has just handled, so a quick
    // double tap calls cancelLeadRegister only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelLeadRegister();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the cancel button keeps its click listener.
    target.mBarcodeView = null;
    target.mQRCodeScanner = null;
    target.mQRCodeBackground = null;
    target.mScannerDescription = null;
    target.mRegisterCancelButton = null;
  }
}
