/*
 * Checks the data layer on Robolectric: StaticFilesLoader parsing the packaged CSV assets,
 * OrmHelper lookups after GameDataResource.seedDatabase fills the tables, and GameDataResource's
 * fresh-install preference values. The expected counts and names, such as four spinners, six store
 * items and "Blaze" at id 3, come from the packaged assets.
 */
package com.valrono.spinner.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.valrono.spinner.model.SpinnerModel;
import com.valrono.spinner.model.StoreItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CSV loading, the ORM lookups and the preference defaults. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loaderParsesTheShippedCsvs() {
        List<SpinnerModel> spinners = new StaticFilesLoader(app).loadSpinners();
        // Of the four spinners, only the first, id 1, starts owned.
        assertEquals(4, spinners.size());
        assertEquals(1, spinners.get(0).myid);
        assertTrue(spinners.get(0).isOwned);
        for (SpinnerModel model : spinners.subList(1, 4)) assertFalse(model.isOwned);
        List<StoreItem> items = new StaticFilesLoader(app).loadStoreItems();
        assertEquals(6, items.size());
        assertEquals(1, items.get(0).id);
        assertEquals("Item3", items.get(2).productId);
    }

    @Test
    public void missingAssetGivesEmptyLists() {
        // Handing back the system AssetManager hides the app's assets, so both loaders must return
        // empty lists instead of throwing.
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertEquals(0, new StaticFilesLoader(noAssets).loadSpinners().size());
        assertEquals(0, new StaticFilesLoader(noAssets).loadStoreItems().size());
    }

    @Test
    public void ormFindsRowsByIdAndNullOtherwise() {
        new GameDataResource(app, null).seedDatabase();
        OrmHelper orm = new OrmHelper(app);
        assertEquals("Blaze", orm.getSpinnerModelById(3).name);
        assertEquals(2500, orm.getStoreItemById(4).coins);
        // An id with no row gives null, not an exception.
        assertNull(orm.getSpinnerModelById(99));
        assertNull(orm.getStoreItemById(99));
    }

    @Test
    public void upgradeRebuildsBothTables() {
        OrmHelper orm = new OrmHelper(app);
        // Calls onUpgrade from version 1 to 2 directly. Seeding afterwards must leave exactly the
        // six CSV items.
        orm.onUpgrade(orm.getWritableDatabase(), orm.getConnectionSource(), 1, 2);
        new GameDataResource(app, null).seedDatabase();
        assertEquals(6, orm.getAllStoreItems().size());
    }

    @Test
    public void freshInstallDefaults() {
        GameDataResource data = new GameDataResource(app, null);
        // Fresh install: 100 coins, level 1, spinner 1, and first access true until seedDatabase
        // runs.
        assertEquals(100, data.getCoins());
        assertEquals(1, data.getLevel());
        assertEquals(1, data.getLatestSpinnerId());
        assertTrue(data.isFirstAccess());
        data.seedDatabase();
        assertFalse(data.isFirstAccess());
    }
}
