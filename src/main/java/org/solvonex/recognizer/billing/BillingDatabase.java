package org.solvonex.recognizer.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solvonex.recognizer.uitl.Pair;

/**
 * Database that lists all the purchases the user has made.
 */
public class BillingDatabase {
    /**
     * The columns queried from the purchase table.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "c" };

    /**
     * One shared instance, so all callers use the same helper and the same cipher.
     */
    private static BillingDatabase instance;

    private DatabaseHelper dbHelper;
    private StringCipher cipher;

    private BillingDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
        /*
         * Obtain the Android ID if possible. Not always available, so we just
         * use a fixed string if it cannot be obtained.
         */
        String grainOfSalt = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (null == grainOfSalt) {
            grainOfSalt = "deadbeefdeadbeaf";
        }

        cipher = new AesObfuscator(BillingDatabase.class.getPackage().getName(),
                grainOfSalt);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the context from
     * the first call is used.
     */
    public static synchronized BillingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BillingDatabase(context);
        }
        return instance;
    }

    /**
     * @return all purchase records in the database (including any refunded
     *         items)
     */
    public List<PurchaseRecord> getAllPurchases() throws LicenseException {
        // Every row is decrypted. A single unreadable row throws LicenseException and aborts the
        // whole list. Row order is whatever the query returns, since no ordering is given.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("b",
                PROJECTION, null, null, null, null, null);
        try {
            List<PurchaseRecord> purchaseRecords = new ArrayList<PurchaseRecord>();
            while (cursor.moveToNext()) {
                long serverId = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                String history = cursor
                        .getString(cursor
                                .getColumnIndex("c"));
                String clear = cipher.decrypt(history);
                PurchaseRecord purchase = PurchaseRecord.fromJson(clear);
                purchase.setServerId(serverId);
                purchaseRecords.add(purchase);
            }
            return purchaseRecords;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the purchase to the database.
     * 
     * @return the number of purchases of that inventory type
     */
    public synchronized int savePurchase(PurchaseRecord record) throws LicenseException {
        // Synchronized so that the lookup and the replace below are not interleaved with another
        // save. The lookup decrypts every row, and the count after the write decrypts every row
        // again.
        PurchaseRecord oldRecord = findPurchase(record.getOrderId());
        if (oldRecord != null) {
            // If we have changed the state of the record, then update.
            if (oldRecord.getState() == record.getState()) {
                // Nothing changed, so exit now.
                return getPurchaseCount(record.getPackageName(),
                        record.getProductId());
            }
            // State changed. Set the update time/state and update the record.
            oldRecord.setState(record.getState());
            // The old record keeps its serverId, so the replace overwrites its row instead of
            // inserting a new one.
            oldRecord.setPurchaseTime(record.getPurchaseTime());
        } else {
            oldRecord = record;
        }
        // The developer payload is always cleared before storing, so records read back never carry
        // it.
        oldRecord.setDeveloperPayload(null);
        String json = oldRecord.toJson();
        String payload = cipher.encrypt(json);
        ContentValues values = new ContentValues();
        // A record with no serverId gets a new _id from AUTOINCREMENT.
        if (oldRecord.getServerId() != null) {
            values.put("_id", oldRecord.getServerId());
        }
        values.put("c", payload);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Updates old record by old id
        // records with the same id are replaced.
        db.replace("b", null, values);

        // The count is for the incoming record's (package, product) key. It is 0 when no PURCHASED
        // or REFUNDED record exists for that key.
        Map<Pair<String, String>, Integer> purchaseCounts = getPurchaseCounts();
        Integer count = purchaseCounts.get(new Pair<>(record.getPackageName(), record.getProductId()));
        if (count == null) {
            return 0;
        }
        return count;
    }

    /**
     * @return map of (packageName, productId) -> number of purchases (including refunds) for
     *         that productId.
     */
    public Map<Pair<String, String>, Integer> getPurchaseCounts() throws LicenseException {
        List<PurchaseRecord> allPurchases = getAllPurchases();
        Map<Pair<String, String>, Integer> result = new HashMap<>();
        for (PurchaseRecord purchase : allPurchases) {
            // Only PURCHASED and REFUNDED rows count. For example, two purchased rows and one
            // refunded row of the same product give 3, and rows in any other state add nothing.
            if (purchase.getState() != BillingConstants.PurchaseState.PURCHASED &&
                    purchase.getState() != BillingConstants.PurchaseState.REFUNDED) {
                continue;
            }
            Pair<String, String> key = new Pair<>(purchase.getPackageName(), purchase.getProductId());
            Integer count = result.get(key);
            if (count == null) {
                result.put(key, 1);
            } else {
                result.put(key, count + 1);
            }
        }
        return result;
    }

    /**
     * @return the number of purchases of the specified product, or 0 if the user has not
     *         purchased it
     */
    public int getPurchaseCount(String packageName, String productId) throws LicenseException {
        Map<Pair<String, String>, Integer> purchaseCounts = getPurchaseCounts();
        Pair<String, String> key = new Pair<>(packageName, productId);
        Integer count = purchaseCounts.get(key);
        return count == null ? 0 : count;
    }

    /**
     * Finds the purchase record by its order ID.
     * 
     * @return the purchase record or null if none was found with the given order
     *         ID
     */
    public PurchaseRecord findPurchase(String orderId) throws LicenseException {
        List<PurchaseRecord> purchases = getAllPurchases();
        for (PurchaseRecord purchase : purchases) {
            // orderId must be non-null. The first matching row in query order is returned.
            if (orderId.equals(purchase.getOrderId())) {
                return purchase;
            }
        }
        return null;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Schema version 1. onUpgrade does nothing, so raising the version without adding code
            // there leaves the existing table unchanged.
            super(context, "a.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            // v1 table
            db.execSQL("CREATE TABLE b(_id INTEGER PRIMARY KEY AUTOINCREMENT, c TEXT NOT NULL)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
