/*
 * Reads the bundled assets csv/spinners.csv and csv/store.csv and turns each data row into a
 * SpinnerModel or StoreItem. Both loaders skip the first line as a header, split every following
 * line on commas and hand the fields to a positional parser. An unreadable asset gives an empty or
 * partial list instead of an exception. The resulting plain objects are what
 * GameDataResource.seedDatabase writes into the database.
 */
package com.valrono.spinner.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StaticFilesLoader {

    private static final String TAG = StaticFilesLoader.class.getSimpleName();
    private Context context;

    public StaticFilesLoader(Context context) {
        this.context = context;
    }

    public List<SpinnerModel> loadSpinners(){
        List<SpinnerModel> models = new ArrayList<>();
        String line = "";
        InputStream is = null;
        try {
            AssetManager manager= context.getAssets();
            is = manager.open("csv/spinners.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                // Drops the header line so only data rows reach the parser.
                reader.readLine();
                String[] s = null;
                while((line = reader.readLine()) != null) {
                    // A plain comma split with no quote handling, so a name containing a comma
                    // shifts every later column; split also drops trailing empty fields, giving a
                    // shorter array.
                    s = line.split(",");
                    // Parse errors are NumberFormatException or ArrayIndexOutOfBoundsException,
                    // which the IOException handlers do not catch, so one bad row ends the whole
                    // load with that exception.
                    models.add(parseSpinnerModel(s));
                }
            } catch (IOException e) {
                Log.d(TAG, "loadSpinners: ", e);
            }

        } catch (IOException e) {
            Log.d(TAG, "loadSpinners: ", e);
            e.printStackTrace();
        } finally{
            // The asset stream is closed whether reading succeeded or not; a failure to close is
            // only logged.
            try {
                if(is != null)
                    is.close();
            } catch (IOException e) {
                Log.d(TAG, "loadSpinners: ", e);
            }
        }
        return models;

    }

    public List<StoreItem> loadStoreItems(){
        List<StoreItem> storeItems = new ArrayList<>();
        InputStream is = null;
        try {
            AssetManager manager= context.getAssets();
            is = manager.open("csv/store.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                reader.readLine();
                String line = "";
                // Same header-skipping loop as loadSpinners, but read errors here are dropped
                // without logging, returning the items parsed so far.
                while((line = reader.readLine()) != null){
                    String[] s = line.split(",");
                    storeItems.add(parseStoreItem(s));
                }
            } catch (IOException e) {}
        }catch (IOException e){
            e.printStackTrace();
        }finally{
            try {
                if (is != null)
                    is.close();
            }catch (IOException e){}
        }
        return storeItems;
    }

    private StoreItem parseStoreItem(String[] s) {
        StoreItem item = new StoreItem();
        item.id = Integer.parseInt(s[0]);
        item.coins = Integer.parseInt(s[1]);
        item.price = Float.parseFloat(s[2]);
        item.bonus = Integer.parseInt(s[3]);
        // The product id is derived from the row id, so row 3 gets "Item3"; the purchase count
        // always starts at 0 when seeded.
        item.productId = "Item" + item.id;
        item.timesBought = 0;
        return item;
    }

    /*
    * id,name,speed,u1,u2,u3,u1u2u3,top speed,point multiplier,coin multiplier,physical k,price,level,owned
    *
    * */
    private SpinnerModel parseSpinnerModel(String[] s) {
        // Columns are read by position in the order of the header comment above; isOwned is true
        // only for the text true in any letter case, so "yes" or "1" means not owned, and
        // upgradeLevel always starts at 0.
        SpinnerModel model = new SpinnerModel();
        model.myid = Integer.parseInt(s[0]);
        model.name = s[1];
        model.speed = Float.parseFloat(s[2]);
        model.upgrade1 = Float.parseFloat(s[3]);
        model.upgrade2 = Float.parseFloat(s[4]);
        model.upgrade3 = Float.parseFloat(s[5]);
        model.u1u2u3 = Float.parseFloat(s[6]);
        model.top_speed = Float.parseFloat(s[7]);
        model.point_mul = Float.parseFloat(s[8]);
        model.coin_mul = Float.parseFloat(s[9]);
        model.phys_k = Float.parseFloat(s[10]);
        model.price = Integer.parseInt(s[11]);
        model.level = Integer.parseInt(s[12]);
        model.isOwned = Boolean.parseBoolean(s[13]);
        model.upgradeLevel = 0;
        return model;
    }
}
