/*
 * Binds the activity's view fields the way ButterKnife expects. The constructor looks up each view
 * by its id under a root view, casts it to the field's type and stores it in the target's field,
 * and unbind clears the same fields. The one-argument constructor uses the window's decor view as
 * root, so the activity's content must already be set. Unbind may run once; a second call finds
 * the target cleared and throws IllegalStateException.
 */
package ringo.pizza;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

public class ScannedProductsActivity_ViewBinding implements Unbinder {
  private ScannedProductsActivity target;

  public ScannedProductsActivity_ViewBinding(ScannedProductsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScannedProductsActivity_ViewBinding(ScannedProductsActivity target, View source) {
    this.target = target;

    target.tvQuantity = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_res_quantity, "field 'tvQuantity'", TextView.class);
    target.tvTrust = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_trust, "field 'tvTrust'", TextView.class);
    target.tvDeposit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_deposit, "field 'tvDeposit'", TextView.class);
    target.tvRemain = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_remain, "field 'tvRemain'", TextView.class);
    target.tvToPay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_topay, "field 'tvToPay'", TextView.class);
    target.rvProducts = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_products, "field 'rvProducts'", RecyclerView.class);
    target.layoutSendDone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_send_done, "field 'layoutSendDone'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ScannedProductsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later unbind fails at the check above.
    this.target = null;

    target.tvQuantity = null;
    target.tvTrust = null;
    target.tvDeposit = null;
    target.tvRemain = null;
    target.tvToPay = null;
    target.rvProducts = null;
    target.layoutSendDone = null;
  }
}
