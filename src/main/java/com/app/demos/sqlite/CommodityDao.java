/*
 * Maps Commodity objects to the COMMODITY table for greenDAO, with the text _id as primary key and
 * the JSON text as the only other column. bindValues fills insert and update statements in column
 * order, and the readEntity pair and readKey read rows back from a cursor position. The key
 * methods let greenDAO track entities by _id instead of by SQLite row id.
 */
package com.app.demos.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMMODITY".
*/
public class CommodityDao extends AbstractDao<Commodity, String> {

    public static final String TABLENAME = "COMMODITY";

    /**
     * Properties of entity Commodity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by readEntity and readKey; the
         * true flag marks the primary key.
         */
        public final static Property _id = new Property(0, String.class, "_id", true, "_ID");
        public final static Property Commodityjson = new Property(1, String.class, "commodityjson", false, "COMMODITYJSON");
    };


    public CommodityDao(DaoConfig config) {
        super(config);
    }
    
    public CommodityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'COMMODITY' (" + //
                "'_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: _id
                "'COMMODITYJSON' TEXT NOT NULL );"); // 1: commodityjson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMODITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Commodity entity) {
        // Statements are reused, so old bindings are cleared first. Both values must be non-null,
        // since bindString rejects null and both columns are NOT NULL.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.get_id());
        stmt.bindString(2, entity.getCommodityjson());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key sits at offset
        // + 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Commodity readEntity(Cursor cursor, int offset) {
        Commodity entity = new Commodity( //
            cursor.getString(offset + 0), // _id
	        cursor.getString(offset + 1) // commodityjson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Commodity entity, int offset) {
        entity.set_id(cursor.getString(offset + 0));
        entity.setCommodityjson(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Commodity entity, long rowId) {
        // The key is the entity's own text id, so the SQLite row id is ignored.
        return entity.get_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Commodity entity) {
        if(entity != null) {
            return entity.get_id();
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
