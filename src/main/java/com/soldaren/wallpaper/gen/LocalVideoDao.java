/*
 * Maps LocalVideo to the LOCAL_VIDEO table for greenDAO. The column order _id, PATH, DURATION,
 * THUMB_PATH is shared by the table definition, the Property ordinals 0 to 3, the bind indexes 1
 * to 4, and the cursor reads at offset+0 to offset+3. Changing a column means updating
 * createTable, both bindValues methods, both readEntity methods and Properties together. After an
 * insert, the generated row id is copied back onto the entity.
 */
package com.soldaren.wallpaper.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalVideoDao extends AbstractDao<LocalVideo, Long> {
    public static final String TABLENAME = "LOCAL_VIDEO";
    
    /**
     * With ifNotExists true, a repeat call does nothing. Because PATH is UNIQUE, a second row with
     * the same path breaks the constraint.
     */
    public static void createTable(Database database, boolean ifNotExists) {
        String sql;
        sql = "CREATE TABLE ";
        if (ifNotExists)
            sql = sql + "IF NOT EXISTS ";
        database.execSQL(sql + "\"LOCAL_VIDEO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"PATH\" TEXT UNIQUE ," + "\"DURATION\" INTEGER," + "\"THUMB_PATH\" TEXT);");
    }
    
    /**
     * With ifExists true, dropping a missing table is not an error.
     */
    public static void dropTable(Database database, boolean ifExists) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("DROP TABLE ");
        String condition = "";
        if (ifExists)
            condition = "IF EXISTS ";
        sqlBuilder.append(condition);
        sqlBuilder.append("\"LOCAL_VIDEO\"");
        database.execSQL(sqlBuilder.toString());
    }
    
    /**
     * getKey returns null for a null entity, but hasKey calls getId directly, so passing null to
     * hasKey throws.
     */
    public Long getKey(LocalVideo video) {
        if (video != null)
            return video.getId();
        return null;
    }
    
    public boolean hasKey(LocalVideo video) {
        boolean hasId;
        if (video.getId() != null) {
            hasId = true;
        } else {
            hasId = false;
        }
        return hasId;
    }
    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * The key is the first of the entity's columns starting at offset. A NULL cell gives a null
     * key.
     */
    public Long readKey(Cursor cursor, int offset) {
        Long key = null;
        offset += 0;
        if (!cursor.isNull(offset))
            key = Long.valueOf(cursor.getLong(offset));
        return key;
    }
    
    /**
     * The generated rowid is written onto the entity, so later updates and deletes of the same
     * object find its row.
     */
    protected final Long updateKeyAfterInsert(LocalVideo video, long rowId) {
        video.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }
    
    protected final void bindValues(DatabaseStatement statement, LocalVideo video) {
        // Bindings are cleared because null fields are skipped. A skipped index then binds NULL
        // instead of keeping a value from the previous entity. A NULL _id lets SQLite assign the
        // next AUTOINCREMENT id.
        statement.clearBindings();
        Long id = video.getId();
        if (id != null)
            statement.bindLong(1, id.longValue());
        String path = video.getPath();
        if (path != null)
            statement.bindString(2, path);
        Long duration = video.getDuration();
        if (duration != null)
            statement.bindLong(3, duration.longValue());
        String thumbPath = video.getThumbPath();
        if (thumbPath != null)
            statement.bindString(4, thumbPath);
    }
    
    /**
     * offset is where this entity's four columns start in the cursor. With offset 0, columns 0, 1,
     * 2 and 3 give id, path, duration and thumbPath.
     */
    public LocalVideo readEntity(Cursor cursor, int offset) {
        Long id;
        String path;
        Long duration;
        String thumbPath = null;
        int index = offset + 0;
        if (cursor.isNull(index)) {
            id = null;
        } else {
            id = Long.valueOf(cursor.getLong(index));
        }
        index = offset + 1;
        if (cursor.isNull(index)) {
            path = null;
        } else {
            path = cursor.getString(index);
        }
        index = offset + 2;
        if (cursor.isNull(index)) {
            duration = null;
        } else {
            duration = Long.valueOf(cursor.getLong(index));
        }
        index = offset + 3;
        if (!cursor.isNull(index))
            thumbPath = cursor.getString(index);
        return new LocalVideo(id, path, duration, thumbPath);
    }
    
    /**
     * This overload fills an existing object in place and overwrites every field, setting a field
     * to null when its cell is NULL.
     */
    public void readEntity(Cursor cursor, LocalVideo video, int offset) {
        Long longValue;
        String stringValue;
        int index = offset + 0;
        if (cursor.isNull(index)) {
            longValue = null;
        } else {
            longValue = Long.valueOf(cursor.getLong(index));
        }
        video.setId(longValue);
        index = offset + 1;
        if (cursor.isNull(index)) {
            stringValue = null;
        } else {
            stringValue = cursor.getString(index);
        }
        video.setPath(stringValue);
        index = offset + 2;
        if (cursor.isNull(index)) {
            longValue = null;
        } else {
            longValue = Long.valueOf(cursor.getLong(index));
        }
        video.setDuration(longValue);
        index = offset + 3;
        if (cursor.isNull(index)) {
            stringValue = null;
        } else {
            stringValue = cursor.getString(index);
        }
        video.setThumbPath(stringValue);
    }
    
    /**
     * Same binding rules as the DatabaseStatement overload, applied to Android's SQLiteStatement.
     */
    protected final void bindValues(SQLiteStatement statement, LocalVideo video) {
        statement.clearBindings();
        Long id = video.getId();
        if (id != null)
            statement.bindLong(1, id.longValue());
        String path = video.getPath();
        if (path != null)
            statement.bindString(2, path);
        Long duration = video.getDuration();
        if (duration != null)
            statement.bindLong(3, duration.longValue());
        String thumbPath = video.getThumbPath();
        if (thumbPath != null)
            statement.bindString(4, thumbPath);
    }
    
    public LocalVideoDao(DaoConfig config) {
        super(config);
    }
    
    public LocalVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /**
     * Each Property's first argument is its column index. Only Id is marked as the primary key,
     * and it maps to the "_id" column.
     */
    public static class Properties {
        public static final Property Duration = new Property(2, Long.class, "duration", false, "DURATION");
        
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        
        public static final Property Path = new Property(1, String.class, "path", false, "PATH");
        
        public static final Property ThumbPath = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
    }
}
