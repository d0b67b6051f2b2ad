package ringo.pizza;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import org.json.JSONObject;

@SuppressWarnings({ "WeakerAccess", "JavaDoc" })
public class Utils {
  static public void showMsg(String adesc, int time, Context ctx) {
    SuperActivityToast.create(ctx, new Style(), 1)
	    .setText(adesc)
	    .setDuration(time)
	    .setColor(Color.DKGRAY)
	    .setTextColor(Color.WHITE)
	    .setTextSize(14)
	    .setGravity(Gravity.TOP, 0, 0)
	    .setAnimations(2)
	    .show();    
  }
  
  // Returns "" instead of throwing when the key is missing, so callers can call equals on the
  // result without a null check.
  static public String getJsonParamValue(JSONObject jobj, String key){
    String aparam="";
      try{
        aparam=jobj.getString(key);
      }catch (Exception err){
      }
    return aparam;
  }

    /**
     * function de conversion de string en int
     * @param number la chaine a convertir
     */
    static public int MStrToInt(String number) {
        // Unparsable or null input yields 0, which cannot be told apart from a real "0".
        int result = 0;
        try {
            result = Integer.parseInt(number);
        } catch (NumberFormatException e) {}
        return result;
    }

    /**
     * fonction de conversion de string en float
     * @param number la chaine a convertir
     */
    static public float MStrToFloat(String number) {
        float result = 0f;
        // Accepts a comma as decimal separator, so "3,5" gives 3.5. A null number throws here,
        // before the try.
        number = number.replace(",",".");
        try {
            result = Float.parseFloat(number);
        } catch (NumberFormatException e) {}
        return result;
    }

    /**
     * fonction de conversion de string en long
     * @param number la chaine a convertir
     */
    static public long MStrToLong(String number) {
        long result = 0L;
        try {
            result = Long.parseLong(number);
        } catch (NumberFormatException e) {}
        return result;
    }
}
