/*
 * Stores per-warehouse progress flags and a list of media records in a local SQLite database
 * through SQLiteOpenHelper. The status table holds one row per warehouse id with four text status
 * columns. A caller can test for a row with checkWarehouseStatusInDBorNot, then either insert it
 * with addWarehouseStatusData or patch it with updateWarehouseStatusData, and read it back as a
 * Cursor. Most write methods open the writable database themselves and close it before returning,
 * so open() need not be called first. Most methods print exceptions and swallow them, so callers
 * get no signal that a write failed.
 */
package com.brivafen.ownerji.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.brivafen.ownerji.model.Warehouse;
import com.brivafen.ownerji.model.WarehouseStatusModel;

/**
 * Owns the local "brivafen" SQLite database with two tables: one status row per warehouse keyed by
 * wid, and a media list with generated ids.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHandler";
    public static final String DATABASE_NAME = "brivafen";
    /**
     * onUpgrade reruns onCreate, whose statements use IF NOT EXISTS. Raising this number therefore
     * creates any missing table but leaves existing tables and their columns as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String ID="id";
    public static final String TABLE_WH_MEDIA = "warehouseMedia";

    private static final String DOC_IMG_TYPE = "doc_img_type";
    private static final String KYC_TYPE = "kyc_type";
    private static final String PATH = "file_path";
    private static final String UPLOAD_STATUS = "upload_status";

    public static final String TABLE_WAREHOUSE_STATUS = "warehouseStaus";
    private static final String WAREHOUSE_STATUS_INFO_STATUS = "wh_info_status";
    private static final String WAREHOUSE_STATUS_SERVICE_STATUS = "wh_service_status";
    private static final String WAREHOUSE_STATUS_IMAGES_STATUS = "wh_image_status";
    private static final String WAREHOUSE_STATUS_KYC_STATUS = "wh_kyc_status";
    /**
     * This column is the INTEGER PRIMARY KEY of the status table, so a second insert with the same
     * wid breaks uniqueness. SQLiteDatabase.insert reports that by returning -1 rather than
     * throwing.
     */
    private static final String WAREHOUSE_STATUS_ID = "wid";

    private static final String WAREHOUSE_NAME = "wh_name";
    private static final String WAREHOUSE_IMAGE = "wh_image";
    private static final String WAREHOUSE_INFO_STATUS = "wh_info_status";
    private static final String WAREHOUSE_SERVICE_STATUS = "wh_service_status";
    private static final String WAREHOUSE_IMAGES_STATUS = "wh_image_status";
    private static final String WAREHOUSE_KYC_STATUS = "wh_kyc_status";
    private static final String WAREHOUSE_STATUS = "wh_status";
    private static final String WAREHOUSE_ID = "wid";
    private static final String WAREHOUSE_ADDRESS = "wh_address";
    private static final String WAREHOUSE_TOTAL_SPACE = "wh_total_space";
    private static final String WAREHOUSE_ALLOWED_SPACE = "wh_allowed_space";


    /**
     * Only open() assigns this field; the other methods take their own local handle from
     * getWritableDatabase().
     */
    SQLiteDatabase db = null;
    private Context context;
    private DatabaseHandler dbHelper;

    public DatabaseHandler(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void open() throws SQLException {
        db = this.getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Both statements share one try, so if the status table fails to be created the media
        // table is not attempted either.
        try {
            String CREATE_TABLE_WAREHOUSE_STATUS = "CREATE TABLE IF NOT EXISTS " + TABLE_WAREHOUSE_STATUS+ "("
                    + WAREHOUSE_STATUS_ID + " INTEGER PRIMARY KEY,"+ WAREHOUSE_STATUS_INFO_STATUS + " TEXT,"
                    + WAREHOUSE_STATUS_SERVICE_STATUS + " TEXT,"+ WAREHOUSE_STATUS_IMAGES_STATUS +" TEXT,"+ WAREHOUSE_STATUS_KYC_STATUS +" TEXT" +")";

            db.execSQL(CREATE_TABLE_WAREHOUSE_STATUS);

            // With AUTOINCREMENT, SQLite never reuses an id, even after deletes. For example,
            // after rows 1 to 3 are removed by clearWhMedia, the next insert gets id 4, not 1.
            String CREATE_TABLE_WH_MEDIA = "CREATE TABLE IF NOT EXISTS " + TABLE_WH_MEDIA + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + DOC_IMG_TYPE + " TEXT,"+ KYC_TYPE +" TEXT,"+ PATH + " TEXT,"+ UPLOAD_STATUS  +" TEXT)";
            db.execSQL(CREATE_TABLE_WH_MEDIA);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int i1) {
        // Version numbers are ignored; upgrading only adds tables that do not yet exist.
        onCreate(database);
    }

    /**
     * Removes every media row but keeps the table and its id counter.
     */
    public void clearWhMedia() {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "DELETE FROM "+ TABLE_WH_MEDIA;
            db.execSQL(selectQuery);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListedWarehouseData(Warehouse warehouseData) {
    }

    public void addWarehouseStatusData(WarehouseStatusModel warehouseStaus) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // All four status columns are written exactly as the model holds them, empty or null
            // values included, unlike the update path which skips empty ones.
            values.put(WAREHOUSE_STATUS_ID, warehouseStaus.getWhId());
            values.put(WAREHOUSE_STATUS_INFO_STATUS, warehouseStaus.getWhInfoStatus());
            values.put(WAREHOUSE_STATUS_SERVICE_STATUS, warehouseStaus.getWhServiceStatus());
            values.put(WAREHOUSE_STATUS_IMAGES_STATUS, warehouseStaus.getWhImageStatus());
            values.put(WAREHOUSE_STATUS_KYC_STATUS, warehouseStaus.getWhKycStaus());
            db.insert(TABLE_WAREHOUSE_STATUS, null, values);
            Log.e(TAG, "Insert successfully for id : " + warehouseStaus.getWhId());
            db.close();
            Log.e(TAG, "Db close in insert");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void updateListedWarehouseData(Warehouse registerData) {

    }

    /**
     * Patches the row whose wid matches. For example, a model with wid 5, info status "done" and
     * the other three empty changes only wh_info_status of row 5. If no row has that wid, nothing
     * is changed and no row is created.
     */
    public void updateWarehouseStatusData(WarehouseStatusModel warehouseStatus) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            //This id for on which row table update
            String strFilter = WAREHOUSE_STATUS_ID+"=?" ;

            String[] strFilterArgs = new String[] {String.valueOf(warehouseStatus.getWhId()) };
            ContentValues mValueToUpdate = new ContentValues();
            //store for which wid want to update
            mValueToUpdate.put(WAREHOUSE_STATUS_ID, warehouseStatus.getWhId());


            //Only set values that are not empty
            if(!TextUtils.isEmpty(warehouseStatus.getWhInfoStatus())) { mValueToUpdate.put(WAREHOUSE_STATUS_INFO_STATUS, warehouseStatus.getWhInfoStatus()); }
            if(!TextUtils.isEmpty(warehouseStatus.getWhServiceStatus())) { mValueToUpdate.put(WAREHOUSE_STATUS_SERVICE_STATUS, warehouseStatus.getWhServiceStatus()); }
            if(!TextUtils.isEmpty(warehouseStatus.getWhImageStatus())) {mValueToUpdate.put(WAREHOUSE_STATUS_IMAGES_STATUS, warehouseStatus.getWhImageStatus()); }
            if(!TextUtils.isEmpty(warehouseStatus.getWhKycStaus())) { mValueToUpdate.put(WAREHOUSE_STATUS_KYC_STATUS, warehouseStatus.getWhKycStaus());}

            //Here we passed values to where which table update
            db.update(TABLE_WAREHOUSE_STATUS, mValueToUpdate, strFilter, strFilterArgs);


            Log.e(TAG, "update successfully for id : " + warehouseStatus.getWhId());


            db.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when a status row exists for wId. Only the key column and a limit of one row
     * are fetched, since only existence matters.
     */
    public boolean checkWarehouseStatusInDBorNot(int wId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] columns = {WAREHOUSE_STATUS_ID};
        String selection = WAREHOUSE_STATUS_ID + " =?";
        String[] selectionArgs = {String.valueOf(wId)};
        String limit = "1";

        Cursor cursor = db.query(TABLE_WAREHOUSE_STATUS, columns, selection, selectionArgs, null, null, null, limit);
        boolean exists = (cursor.getCount() > 0);
        if(exists == false){
            cursor.close();
            return false;
        }else {
            cursor.close();
            db.close();
            return true;
        }

    }

    /**
     * Returns an open Cursor over every column of the matching row, at most one because wid is the
     * primary key. The caller must close it; it is null only if the query threw.
     */
    public Cursor getWarehouseStatusRowData(int wid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_WAREHOUSE_STATUS + " WHERE " + WAREHOUSE_STATUS_ID + "=?";
            cursor = db.rawQuery(selectQuery, new String[]{"" + wid});
            return cursor;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    public void deleteWarehouseStatusFromDB(int wId) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // The int is compared as a quoted literal, which SQLite converts to an integer for the
            // INTEGER key column, so '7' matches wid 7.
            String selectQuery = "DELETE FROM "+ TABLE_WAREHOUSE_STATUS +" WHERE "+WAREHOUSE_STATUS_ID+" = '"+wId+"' " ;
            db.execSQL(selectQuery);
            db.close();
            Log.e(TAG, "Warehouse id delete from status table: " + wId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Empties the status table, after which checkWarehouseStatusInDBorNot returns false for every
     * wid.
     */
    public void clearWarehouseStatusFromDB() {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "DELETE FROM "+ TABLE_WAREHOUSE_STATUS;
            db.execSQL(selectQuery);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
