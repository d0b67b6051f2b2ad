/*
 * Binds MainActivity's business, retail and scan buttons to their views, searching from the window
 * decor view when no root is given. unbind nulls them and the activity reference, and a second
 * call throws.
 */
package ringo.pizza;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or its view is not a Button.
    target.btBusiness = Utils.findRequiredViewAsType(source, R.id.button_business, "field 'btBusiness'", Button.class);
    target.btRetail = Utils.findRequiredViewAsType(source, R.id.button_retail, "field 'btRetail'", Button.class);
    target.btScan = Utils.findRequiredViewAsType(source, R.id.button_scan, "field 'btScan'", Button.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBusiness = null;
    target.btRetail = null;
    target.btScan = null;
  }
}
