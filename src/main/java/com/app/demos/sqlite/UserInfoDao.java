/*
 * Maps UserInfo objects to the USER_INFO table for greenDAO. The static methods create and drop
 * the table, bindValues writes an entity into the insert or update statement in column order, and
 * the read methods build or refill an entity from a cursor row. The key is the entity's own text
 * _id, so no row id is written back after an insert.
 */
package com.app.demos.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks _ID as primary key; ordinals match the cursor offsets
         * in readEntity.
         */
        public final static Property _id = new Property(0, String.class, "_id", true, "_ID");
        /**
         * Non-key property at ordinal 1, matching bind index 2 and cursor offset + 1.
         */
        public final static Property Userjson = new Property(1, String.class, "userjson", false, "USERJSON");
    };


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call leaves the existing table and its rows as they are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL TEXT; the key is the supplied _id, not a SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" + //
                "'_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: _id
                "'USERJSON' TEXT NOT NULL );"); // 1: userjson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Earlier bindings are cleared first; both values are bound unconditionally, so a null _id
        // or JSON throws from bindString.
        stmt.clearBindings();
 
        // Bind indexes start at 1, so schema column 0 binds at index 1.
        stmt.bindString(1, entity.get_id());
        stmt.bindString(2, entity.getUserjson());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // The column order here must match the Properties ordinals; reading USERJSON at offset + 1
        // relies on the key column coming first.
        UserInfo entity = new UserInfo( //
            cursor.getString(offset + 0), // _id
	        cursor.getString(offset + 1) // userjson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing object in place instead of creating a new one.
        entity.set_id(cursor.getString(offset + 0));
        entity.setUserjson(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The key is the text _id, so the SQLite row id is not used.
        return entity.get_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserInfo entity) {
        // A null entity has no key and yields null rather than throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Rows are updated in place by their _id.
        return true;
    }
    
}
