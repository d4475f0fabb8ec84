/*
 * Records a dated holding as quantity and price strings, with defaults in place of nulls so that
 * the market value can be computed as price times quantity.
 */
package com.dalveza.gnucashreporting.entities;

public class Investment {
    private final String quantity;
    private final String price;
    private final String date;

    public Investment(String date, String quantity, String price) {
        this.date = date;
        this.quantity = quantity;
        this.price = price;
    }


    public String getPrice() {
        if (price == null) return "0";
        return price;
    }
    public String getDate()
    {
        if (date == null) return "";
        return date;
    }

    public String getQuantity()
    {
        if (quantity == null) return "0";
        return quantity;
    }

    /**
     * Parses both strings as floats: price "2.5" and quantity "4" give 10.0, and a null field
     * counts as 0. A non-numeric string throws NumberFormatException.
     */
    public Float getMarketValue() {
        Float price = new Float(this.getPrice());
        Float quantity = new Float(this.getQuantity());
        return price * quantity;
    }
}
