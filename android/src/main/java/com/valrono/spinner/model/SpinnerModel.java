/*
 * An ORMLite-persisted row describing one spinner: its stats, upgrade values and ownership, plus
 * two helpers that rescale stored numbers.
 */
package com.valrono.spinner.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SpinnerModel {

    /**
     * myid is the primary key ORMLite uses for lookups and updates.
     */
    @DatabaseField( id = true)
    public int myid;

    @DatabaseField
    public String name;

    @DatabaseField
    public int price;

    @DatabaseField
    public float speed;

    @DatabaseField
    public float top_speed;

    @DatabaseField
    public float u1u2u3;

    @DatabaseField
    public float phys_k;

    @DatabaseField
    public float upgrade1;

    @DatabaseField
    public float upgrade2;

    @DatabaseField
    public float upgrade3;

    @DatabaseField
    public float point_mul;

    @DatabaseField
    public float coin_mul;

    public float getNormalizedTopSpeed() {
        // Divides top_speed by 1000, so 2500 gives 2.5.
        return top_speed / 1000;
    }

    public float getCoinMultiplier() {
        // Divides coin_mul by 10, so 15 gives 1.5.
        return coin_mul/10;
    }

    @DatabaseField
    public int level;

    @DatabaseField
    public int upgradeLevel;

    @DatabaseField
    public boolean isOwned;


}
