/*
 * Binds LoginActivity's username and password fields to their EditText views, searching from the
 * window decor view when no root is given. unbind clears both fields and the activity reference,
 * and throws if called a second time.
 */
package ringo.pizza;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // This throws if either id is missing from the layout or its view is not an EditText.
    target.etName = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'etName'", EditText.class);
    target.etPass = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'etPass'", EditText.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etPass = null;
  }
}
