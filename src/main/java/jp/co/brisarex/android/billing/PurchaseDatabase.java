/*
 * Keeps a local SQLite record of purchases in two tables: a history table with one row per order,
 * and a purchased table with one derived row per product. updatePurchase writes or overwrites the
 * order row, recounts that product's PURCHASED rows from history and stores the count, so the
 * purchased table is rebuilt from history rather than incremented. The database is opened writable
 * in the constructor and stays open until close.
 */
package jp.co.brisarex.android.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 購入記録用データベース.<br>
 * 注文ごとの履歴と、商品ごとの購入数を保持します.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";

	/**
	 * Both tables name their key column "_id": it holds the order id in history and the product id
	 * in purchased.
	 */
	public static final String HISTORY_ORDER_ID_COL = "_id";
	public static final String HISTORY_STATE_COL = "state";
	public static final String HISTORY_PRODUCT_ID_COL = "productId";
	public static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	public static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
	public static final String PURCHASED_PRODUCT_ID_COL = "_id";
	public static final String PURCHASED_QUANTITY_COL = "quantity";

	private final SQLiteDatabase mDb;
	private final DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// Getting the writable database here creates both tables on first use through
		// DatabaseHelper.onCreate.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper closes mDb too, so the object must not be used afterwards.
		mDatabaseHelper.close();
	}

	/**
	 * 注文を記録し、その商品の購入数を数え直して返します.
	 */
	public synchronized int updatePurchase(String orderId, String productId, Consts.PurchaseState purchaseState,
			long purchaseTime, String developerPayload) {
		ContentValues history = new ContentValues();
		history.put(HISTORY_ORDER_ID_COL, orderId);
		history.put(HISTORY_PRODUCT_ID_COL, productId);
		history.put(HISTORY_STATE_COL, purchaseState.ordinal());
		history.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
		history.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
		// Because the order id is the primary key, replace overwrites an order reported again, for
		// example one moving from PURCHASED to REFUNDED, instead of adding a second row.
		mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null, history);

		// Counting every history row of the product keeps the result right when notifications
		// repeat. Example: orders PURCHASED, REFUNDED, PURCHASED for one product give a quantity
		// of 2.
		Cursor cursor = mDb.query(PURCHASE_HISTORY_TABLE_NAME, new String[] { HISTORY_STATE_COL },
				HISTORY_PRODUCT_ID_COL + "=?", new String[] { productId }, null, null, null);
		int quantity = 0;
		while (cursor.moveToNext()) {
			// 払い戻しは数えない
			if (Consts.PurchaseState.valueOf(cursor.getInt(0)) == Consts.PurchaseState.PURCHASED) {
				quantity++;
			}
		}
		cursor.close();

		ContentValues purchased = new ContentValues();
		purchased.put(PURCHASED_PRODUCT_ID_COL, productId);
		purchased.put(PURCHASED_QUANTITY_COL, quantity);
		// The product row is written even when the count is 0, so a fully refunded product stays
		// listed with quantity 0.
		mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, purchased);
		return quantity;
	}

	/**
	 * 購入済み商品（商品IDと購入数）のカーソルを返します.
	 */
	public Cursor queryAllPurchasedItems() {
		// The caller owns the returned cursor and must close it.
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] { PURCHASED_PRODUCT_ID_COL, PURCHASED_QUANTITY_COL },
				null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + "(" + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE_COL + " INTEGER, " + HISTORY_PRODUCT_ID_COL + " TEXT, "
					+ HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, " + HISTORY_PURCHASE_TIME_COL + " INTEGER)");
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY_COL + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
