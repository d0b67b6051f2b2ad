/*
 * Plain data holder mirroring a products table row, plus a validity flag.
 */
package ringo.pizza;

public class Product {
    int id;
    int pid;
    String epc;
    String type_name;
    float price;
    boolean isValid;
}
