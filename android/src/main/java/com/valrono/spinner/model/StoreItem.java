/*
 * An ORMLite row for a coin pack, with helpers that format its price, coin count and bonus as
 * text.
 */
package com.valrono.spinner.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class StoreItem {


    /**
     * ORMLite needs a no-argument constructor to create the rows it reads.
     */
    public StoreItem(){

    }

    @DatabaseField( id = true)
    public int id;

    @DatabaseField
    public float price;

    @DatabaseField
    public int coins;

    @DatabaseField
    public int bonus;

    @DatabaseField
    public int timesBought;

    @DatabaseField
    public String productId;

    public String getPriceText(){
        // A price of 4.5 gives $4.50; the decimal separator follows the default locale.
        return String.format("$%.2f",price);
    }

    public String getCoinsText(){
        return String.format("%d",coins);
    }

    public String getBonusText(){
        // %% prints a literal percent sign, so a bonus of 20 gives +20%.
        return String.format("+%d%%",bonus);
    }


}
