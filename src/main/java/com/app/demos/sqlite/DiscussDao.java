/*
 * Maps Discuss objects to the DISCUSS table for greenDAO, keyed by the text store id. bindValues
 * writes six text columns in ordinal order, and the two readEntity methods read them back; both
 * must agree with the CREATE TABLE order. item_name and promotion_id are the only nullable
 * columns, and both the write path and the read path handle them specially. The key methods track
 * entities by store id, not by SQLite row id.
 */
package com.app.demos.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DISCUSS".
*/
public class DiscussDao extends AbstractDao<Discuss, String> {

    public static final String TABLENAME = "DISCUSS";

    /**
     * Properties of entity Discuss.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 here are the positions used for cursor offsets, while statement bind
         * indexes are one higher. For example, Last_update is ordinal 5 and bind index 6.
         */
        public final static Property Store_id = new Property(0, String.class, "store_id", true, "STORE_ID");
        public final static Property Discuss_id = new Property(1, String.class, "discuss_id", false, "DISCUSS_ID");
        public final static Property Item_id = new Property(2, String.class, "item_id", false, "ITEM_ID");
        public final static Property Item_name = new Property(3, String.class, "item_name", false, "ITEM_NAME");
        public final static Property Promotion_id = new Property(4, String.class, "promotion_id", false, "PROMOTION_ID");
        public final static Property Last_update = new Property(5, String.class, "last_update", false, "LAST_UPDATE");
    };


    public DiscussDao(DaoConfig config) {
        super(config);
    }
    
    public DiscussDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Changing columns here means changing Properties, bindValues and both readEntity methods
        // together, since all of them use the same positions.
        db.execSQL("CREATE TABLE " + constraint + "'DISCUSS' (" + //
                "'STORE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: store_id
                "'DISCUSS_ID' TEXT NOT NULL ," + // 1: discuss_id
                "'ITEM_ID' TEXT NOT NULL ," + // 2: item_id
                "'ITEM_NAME' TEXT," + // 3: item_name
                "'PROMOTION_ID' TEXT," + // 4: promotion_id
                "'LAST_UPDATE' TEXT NOT NULL );"); // 5: last_update

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCUSS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Discuss entity) {
        // Clearing matters most here: when item_name or promotion_id is null its index is not
        // bound, and a cleared index is written as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // store_id, discuss_id, item_id and last_update go through bindString unchecked, so they
        // must be non-null, as their NOT NULL columns require.
        stmt.bindString(1, entity.getStore_id());
        stmt.bindString(2, entity.getDiscuss_id());
        stmt.bindString(3, entity.getItem_id());

        String item_name = entity.getItem_name();
        if (item_name != null) {
            stmt.bindString(4, item_name);
        }
 
        String promotion_id = entity.getPromotion_id();
        if (promotion_id != null) {
            stmt.bindString(5, promotion_id);
        }

        stmt.bindString(6, entity.getLast_update());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Discuss readEntity(Cursor cursor, int offset) {
        // The isNull checks turn NULL columns into Java null rather than relying on getString for
        // them.
        Discuss entity = new Discuss( //
            cursor.getString(offset + 0), // store_id
            cursor.getString(offset + 1), // discuss_id
            cursor.getString(offset + 2), // item_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // item_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // promotion_id
            cursor.getString(offset + 5) // last_update
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Discuss entity, int offset) {
        // Refills an existing object in place, with the same null handling as the constructor
        // path, so cached entities can be refreshed.
        entity.setStore_id(cursor.getString(offset + 0));
        entity.setDiscuss_id(cursor.getString(offset + 1));
        entity.setItem_id(cursor.getString(offset + 2));
        entity.setItem_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPromotion_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLast_update(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Discuss entity, long rowId) {
        // The text store id is the key, so rowId is not used.
        return entity.getStore_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Discuss entity) {
        if(entity != null) {
            return entity.getStore_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
