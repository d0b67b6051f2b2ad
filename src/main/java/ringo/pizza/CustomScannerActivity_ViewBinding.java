/*
 * Connects the scanner screen's fields to views in its layout and releases them again. The
 * one-argument constructor uses the activity's window decor view as the search root and passes it
 * to the two-argument constructor. That constructor looks up fifteen views by id, checks each
 * against its expected type and stores it in the matching activity field. After binding, unbind
 * should be called at most once; it drops the activity reference and nulls every field so the
 * views can be released.
 */
package ringo.pizza;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomScannerActivity_ViewBinding implements Unbinder {
  private CustomScannerActivity target;

  /**
   * Binding against the decor view means the content view must already be set, otherwise the
   * required lookups below fail.
   */
  public CustomScannerActivity_ViewBinding(CustomScannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CustomScannerActivity_ViewBinding(CustomScannerActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or its view is of another type, and the
    // quoted text names the field in that error. A layout change therefore shows up at bind time
    // rather than as a later NullPointerException.
    target.frameDone = Utils.findRequiredViewAsType(source, R.id.layout_done, "field 'frameDone'", RelativeLayout.class);
    target.tvQuantity = Utils.findRequiredViewAsType(source, R.id.text_quantity, "field 'tvQuantity'", TextView.class);
    target.tvRes = Utils.findRequiredViewAsType(source, R.id.text_res, "field 'tvRes'", TextView.class);
    target.imageDone = Utils.findRequiredViewAsType(source, R.id.image_done, "field 'imageDone'", ImageView.class);
    target.barcodeScannerView = Utils.findRequiredViewAsType(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'", DecoratedBarcodeView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.zxing_viewfinder_view, "field 'viewfinderView'", ViewfinderView.class);
    target.layoutRes = Utils.findRequiredViewAsType(source, R.id.layout_sendres, "field 'layoutRes'", RelativeLayout.class);
    target.imageRes = Utils.findRequiredViewAsType(source, R.id.image_res, "field 'imageRes'", ImageView.class);
    target.tvSendRes = Utils.findRequiredViewAsType(source, R.id.text_sendres, "field 'tvSendRes'", TextView.class);
    target.layoutBusiness = Utils.findRequiredViewAsType(source, R.id.layout_business, "field 'layoutBusiness'", LinearLayout.class);
    target.layoutRetail = Utils.findRequiredViewAsType(source, R.id.layout_retail, "field 'layoutRetail'", LinearLayout.class);
    target.layoutPackage = Utils.findRequiredViewAsType(source, R.id.layout_package, "field 'layoutPackage'", LinearLayout.class);
    target.tvScanedQuantity = Utils.findRequiredViewAsType(source, R.id.text_scanned_quantity, "field 'tvScanedQuantity'", TextView.class);
    target.layoutCredit = Utils.findRequiredViewAsType(source, R.id.layout_credit, "field 'layoutCredit'", LinearLayout.class);
    target.tvCredit = Utils.findRequiredViewAsType(source, R.id.text_credit_amount, "field 'tvCredit'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomScannerActivity target = this.target;
    // A second call to unbind lands here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameDone = null;
    target.tvQuantity = null;
    target.tvRes = null;
    target.imageDone = null;
    target.barcodeScannerView = null;
    target.viewfinderView = null;
    target.layoutRes = null;
    target.imageRes = null;
    target.tvSendRes = null;
    target.layoutBusiness = null;
    target.layoutRetail = null;
    target.layoutPackage = null;
    target.tvScanedQuantity = null;
    target.layoutCredit = null;
    target.tvCredit = null;
  }
}
