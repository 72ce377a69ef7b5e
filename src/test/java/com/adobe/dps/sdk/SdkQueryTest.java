package com.adobe.dps.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The query options an SDK client gives: LIMIT, OFFSET, ORDER_BY and WHERE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkQueryTest {

    @DatabaseTable(tableName = "item")
    public static class Item {
        @DatabaseField(id = true) String id;
        @DatabaseField int rank;
    }

    @Test
    public void queryAppliesWhereOrderOffsetAndLimit() throws Exception {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override public void onCreate(SQLiteDatabase db) { }
            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        AndroidConnectionSource source = new AndroidConnectionSource(helper);
        TableUtils.createTable(source, Item.class);
        Dao<Item, String> dao = DaoManager.createDao(source, Item.class);
        for (int i = 1; i <= 6; i++) {
            Item item = new Item();
            item.id = "f" + i;
            item.rank = i;
            dao.create(item);
        }

        Bundle order = new Bundle();
        order.putString("COLUMN_NAME", "rank");
        order.putBoolean("ASCENDING", false);
        Bundle parameters = new Bundle();
        parameters.putString("WHERE", "rank > 1");
        parameters.putBundle("ORDER_BY", order);
        parameters.putLong("OFFSET", 1);
        parameters.putLong("LIMIT", 2);

        List<Item> items = BundleUtils.createQueryBuilder(dao, parameters).query();
        assertEquals(2, items.size());
        assertEquals("f5", items.get(0).id);
        assertEquals("f4", items.get(1).id);
        // Without options every row comes back.
        assertEquals(6, BundleUtils.createQueryBuilder(dao, new Bundle()).query().size());
    }
}
