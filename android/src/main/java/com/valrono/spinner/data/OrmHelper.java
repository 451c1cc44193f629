/*
 * Manages the local SQLite database spinner.db at schema version 1 through OrmLite, with one table
 * for spinners and one for store items. Each public method fetches the matching DAO from the base
 * helper and runs one query or one createOrUpdate. SQL failures are printed and turned into null,
 * an empty list or false rather than thrown to the caller. Raising the version number drops both
 * tables, discarding every stored row, and recreates them empty.
 */
package com.valrono.spinner.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrmHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = OrmHelper.class.getSimpleName();
    private Dao<SpinnerModel, Integer> modelDao = null;

    public OrmHelper(Context context) {
        super(context, "spinner.db",null,1);
    }

    /**
     * Called by the Android open helper when the database file is first created; a failure is
     * rethrown unchecked, which aborts opening the database instead of leaving it without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.d(TAG, OrmHelper.class.getName() + "onCreate");
            TableUtils.createTable(connectionSource, SpinnerModel.class);
            TableUtils.createTable(connectionSource, StoreItem.class);
        }catch (SQLException e){
            Log.e(TAG,OrmHelper.class.getName() + "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs when the version passed to super in the constructor is higher than the installed one;
     * oldVersion and newVersion are not checked, so every upgrade path discards all data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try{
            // Both tables are dropped here, and onCreate then creates them again.
            TableUtils.dropTable(connectionSource,SpinnerModel.class,true);
            TableUtils.dropTable(connectionSource,StoreItem.class,true);
            onCreate(sqLiteDatabase,connectionSource);
        }catch (SQLException e){
            Log.e(TAG, OrmHelper.class.getName() + " Can't drop databases",e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * OrmLite caches DAOs per class, so fetching one at the start of each method does not rebuild
     * it every time.
     */
    private Dao<SpinnerModel,Integer> getSpinnerModelDao() throws SQLException{
        return getDao(SpinnerModel.class);
    }
    private Dao<StoreItem,Integer> getStoreItemDao() throws SQLException{
        return getDao(StoreItem.class);
    }

    /**
     * Matches on the myid column and returns the first matching row, or null when none matches or
     * the query throws.
     */
    public SpinnerModel getSpinnerModelById(int id){
        SpinnerModel singleModel = null;
        try {
            Dao<SpinnerModel,Integer> spinnerDao = getSpinnerModelDao();
            QueryBuilder<SpinnerModel,Integer> qb = spinnerDao.queryBuilder();
            // The column name is passed as a string and must match the column name OrmLite uses
            // for that SpinnerModel field.
            singleModel = qb.where().eq("myid", id).
                    queryForFirst();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return singleModel;
    }

    public boolean saveSpinnerModel(SpinnerModel model){
        try {
            Dao<SpinnerModel,Integer> spinnerDao = getSpinnerModelDao();
            spinnerDao.createOrUpdate(model);
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Starts from an empty list so callers get an empty list, not null, when the query throws.
     */
    public List<SpinnerModel> getAllSpinnerModels(){
        List<SpinnerModel> models = new ArrayList<>();
        try {
            Dao<SpinnerModel,Integer> spinnerDao = getSpinnerModelDao();
            models = spinnerDao.queryBuilder().query();
        }catch(SQLException e){
            e.printStackTrace();
        }
        return models;
    }

    public boolean saveStoreItem(StoreItem item){
        try {
            Dao<StoreItem,Integer> itemDao = getStoreItemDao();
            itemDao.createOrUpdate(item);
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public List<StoreItem> getAllStoreItems(){
        List<StoreItem> storeItems = new ArrayList<>();
        try {
            Dao<StoreItem,Integer> itemDao = getStoreItemDao();
            storeItems = itemDao.queryBuilder().query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return storeItems;
    }

    /**
     * Looks up by the id column; for example getStoreItemById(3) returns the row seeded from the
     * store CSV line whose first field is 3, or null if there is none.
     */
    public StoreItem getStoreItemById(int id){
        StoreItem model = null;
        try {
            Dao<StoreItem,Integer> storeItemDao = getStoreItemDao();
            QueryBuilder<StoreItem,Integer> qb = storeItemDao.queryBuilder();
            model = qb.where().eq("id", id).
                    queryForFirst();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Same operation as saveSpinnerModel: inserts when the id is absent, otherwise updates every
     * column of that row.
     */
    public boolean updateSpinnerModel(SpinnerModel model) {
        try {
            Dao<SpinnerModel,Integer> spinnerDao = getSpinnerModelDao();
            spinnerDao.createOrUpdate(model);
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
