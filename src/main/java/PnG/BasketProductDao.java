/*
 * Maps BasketProduct to the BASKET_PRODUCT SQLite table for greenDAO's AbstractDao, which calls
 * bindValues when writing and readEntity when loading a cursor row. Both sides use one fixed
 * column order, with id at position 0 and salesPrice at 8. Bind indices therefore run from 1 to 9,
 * and cursor reads use offset plus 0 to 8. The id is the SQLite row id, and a new entity with a
 * null id gets it back through updateKeyAfterInsert.
 */
package PnG;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BASKET_PRODUCT.
 */
public class BasketProductDao extends AbstractDao<BasketProduct, Long> {

    public static final String TABLENAME = "BASKET_PRODUCT";

    /**
     * Properties of entity BasketProduct.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. It must agree with the readEntity
         * offsets and with the bindValues index minus one. Only Id is flagged as the primary key,
         * and it lives in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Quantity = new Property(1, int.class, "quantity", false, "QUANTITY");
        public final static Property LastUpdateTime = new Property(2, long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property QrCode = new Property(3, String.class, "qrCode", false, "QR_CODE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property InitialPrice = new Property(7, int.class, "initialPrice", false, "INITIAL_PRICE");
        public final static Property SalesPrice = new Property(8, int.class, "salesPrice", false, "SALES_PRICE");
    }

    public BasketProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate passes ifNotExists as false, so the statement fails if the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields map to NOT NULL INTEGER columns, while the four string columns may hold
        // NULL. bindValues and readEntity rely on this column order.
        db.execSQL("CREATE TABLE " + constraint + "'BASKET_PRODUCT' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'QUANTITY' INTEGER NOT NULL ," +
                "'LAST_UPDATE_TIME' INTEGER NOT NULL ," +
                "'QR_CODE' TEXT," +
                "'NAME' TEXT," +
                "'IMAGE_URL' TEXT," +
                "'DESCRIPTION' TEXT," +
                "'INITIAL_PRICE' INTEGER NOT NULL ," +
                "'SALES_PRICE' INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BasketProduct entity) {
        // The compiled statement is reused across entities, so it is cleared first. Otherwise the
        // null binds skipped below would keep the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving the _id parameter unbound inserts NULL, and SQLite turns that into a new row id
        // for an INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getQuantity());
        stmt.bindLong(3, entity.getLastUpdateTime());
        bindString(stmt, 4, entity.getQrCode());
        bindString(stmt, 5, entity.getName());
        bindString(stmt, 6, entity.getImageUrl());
        bindString(stmt, 7, entity.getDescription());
        stmt.bindLong(8, entity.getInitialPrice());
        stmt.bindLong(9, entity.getSalesPrice());
    }

    /**
     * Skips a null value so the cleared parameter stays NULL, because SQLiteStatement.bindString
     * does not accept null.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null instead of a number when the _id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected BasketProduct readEntity(Cursor cursor, int offset) {
        BasketProduct entity = new BasketProduct();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BasketProduct entity, int offset) {
        // The offset lets this reader work when these columns are not first in the cursor. For
        // example, with offset 3 the quantity comes from column 4.
        entity.setId(readKey(cursor, offset));
        entity.setQuantity(cursor.getInt(offset + 1));
        entity.setLastUpdateTime(cursor.getLong(offset + 2));
        // Each string column is checked for NULL before it is read, so a NULL stays null in the
        // entity.
        entity.setQrCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInitialPrice(cursor.getInt(offset + 7));
        entity.setSalesPrice(cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(BasketProduct entity, long rowId) {
        // Called after an insert with SQLite's new row id, so the in-memory entity and the
        // returned key match the stored row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BasketProduct entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write changes back with an update for an entity that
        // already has an id.
        return true;
    }

}
