/*
 * Application-wide state shared by the screens: login name, password and token, the user's role
 * and current scan mode, products scanned so far, and the allowance figures the user lookup fills
 * in.
 */
package ringo.pizza;

import android.app.Application;

import java.util.ArrayList;

public class AppShared extends Application {
    enum ScanType {ADMIN, BUSINESS, RETAIL}

    public String user_id = "";
    public String user_name = "";
    public String user_pass = "";

    public ScanType userType = ScanType.ADMIN; //by default admin
    public ScanType scanType = ScanType.ADMIN;  //scanning...
    public String token = "";
    public long last_product_id = 0;
    public ArrayList<Product> scannedProducts = new ArrayList<Product>();

    public int allowed = 0;
    public int package_amount = 0;
    public float trusted_amount = 0;
}
