package ringo.pizza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the app as a person would: finds what the screen shows and taps buttons by their text. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while the backend answers on its own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the launcher and signs in with the given name and password. */
    static LoginActivity signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etName.setText(name);
        login.etPass.setText(password);
        tap(login, R.string.login);
        return login;
    }

    static boolean shows(Activity activity, int stringId) {
        return find(activity.getWindow().getDecorView(), activity.getString(stringId)) != null;
    }

    static void tap(Activity activity, int stringId) {
        View button = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        if (button == null) throw new AssertionError("no " + activity.getString(stringId));
        button.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
