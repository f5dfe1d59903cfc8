/*
 * Stores payment records in a local SQLite file through SQLiteOpenHelper: accounting_m holds one
 * row per completed purchase with a result flag, and cancel_m holds single cancellation ids. Every
 * read and write method takes an SQLiteDatabase from the caller, so opening, transactions and
 * closing stay with the caller. Rows are matched by add_history_id, except in
 * accountingTableHistoryIdUpdate, which matches by product_id to assign that id. Neither table has
 * a key or unique constraint, so duplicate ids can be stored and an update or delete touches every
 * matching row.
 */
package jp.co.brisarex.android.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 決済を出来た情報と決済完了フラグ
 * 
 * 
 */
public class AccountingDBHelper extends SQLiteOpenHelper {

	/* テーブル */
	private static final String CANCEL_TABLE = "cancel_m";	// 失効済み表
	private static final String ACCOUNTING_TABLE = "accounting_m";	// 決済完了表
	
	private static final String SQL_CREATE_TABLE = "create table if not exists ";
	/**
	 * Despite its name this prefix drops a table; onUpgrade uses it before recreating.
	 */
	private static final String SQL_UPDATE_TABLE = "drop table if exists ";
	
	/* データベース名 */
	private static final String DB_NAME = "accounting.db";
	/* データベースバージョン */
	private static final int DB_VERSION = 1;

	private static final String SQL_CANCEL_TABLE_COLUMNS = 
			"(cancel_history_id text)";
	/**
	 * res_flg falls back to '0' when an insert omits it, which accountingTableWrite does;
	 * accountingTableFlgUpdate sets it afterwards.
	 */
	private static final String SQL_ACCOUNTING_TABLE_COLUMNS =
			"(add_history_id text, " +
			"product_id text, " +
			"purchase_time text, " +
			"order_id text, " +
			"res_flg text DEFAULT '0', " +
			"signature text, " +
			"signed_data text)";
	
	// 失効済み情報
	public class CancelTableBean {
		/**
		 * Holds one cancel_history_id value; as an inner non-static class, creating one needs an
		 * AccountingDBHelper instance.
		 */
		private String cancelHistoryId = "";
		
		public String getCancelHistoryId() {
			return cancelHistoryId;
		}
		public void setCancelHistoryId(String cancelHistoryId) {
			this.cancelHistoryId = cancelHistoryId;
		}
	}
	private static final String CANCEL_HISTORY_ID = "cancel_history_id";
	
	
	//　決済完了情報
	public class AccountingTableBean {
		/**
		 * Mirror of one accounting_m row, filled by accountingTableRead; fields start as empty
		 * strings but become null where the column is NULL.
		 */
		private String addHistoryId = "";
		private String productId = "";
		private String purchaseTime = "";
		private String orderId = "";
		private String resFlg = "";
		private String signature = "";
		private String signedData = "";
		
		public String getAddHistoryId() {
			return addHistoryId;
		}
		public void setAddHistoryId(String addHistoryId) {
			this.addHistoryId = addHistoryId;
		}
		public String getProductId() {
			return productId;
		}
		public void setProductId(String productId) {
			this.productId = productId;
		}
		public String getPurchaseTime() {
			return purchaseTime;
		}
		public void setPurchaseTime(String purchaseTime) {
			this.purchaseTime = purchaseTime;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getResFlg() {
			return resFlg;
		}
		public void setResFlg(String resFlg) {
			this.resFlg = resFlg;
		}
		public String getSignature() {
			return signature;
		}
		public void setSignature(String signature) {
			this.signature = signature;
		}
		public String getSignedData() {
			return signedData;
		}
		public void setSignedData(String signedData) {
			this.signedData = signedData;
		}
	}
	private static final String ADD_HISTORY_ID = "add_history_id";
	private static final String PRODUCT_ID = "product_id";
	private static final String PURCHASE_TIME = "purchase_time";
	private static final String ORDER_ID = "order_id";
	private static final String RES_FLG = "res_flg";
	private static final String SIGNATURE = "signature";
	private static final String SIGNED_DATA = "signed_data";
	

	/**
	 * コンストラクタ
	 * @param context
	 */
	public AccountingDBHelper(Context context) {
		// The null CursorFactory selects default cursors; raising DB_VERSION triggers onUpgrade.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * テーブル作成
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE + CANCEL_TABLE + SQL_CANCEL_TABLE_COLUMNS);
		db.execSQL(SQL_CREATE_TABLE + ACCOUNTING_TABLE + SQL_ACCOUNTING_TABLE_COLUMNS);
	}

	/**
	 * テーブル更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them, so every payment and
		// cancellation row is lost rather than migrated.
		db.execSQL(SQL_UPDATE_TABLE + CANCEL_TABLE);
		db.execSQL(SQL_UPDATE_TABLE + ACCOUNTING_TABLE);
		onCreate(db);
	}

	/**
	 * 決済完了情報保存テーブルへ書き込み
	 * @param db
	 */
	public void accountingTableWrite(SQLiteDatabase db, String addHistoryId, String productId, String purchaseTime, 
			String orderId, String signature, String signedData) {
		
		ContentValues values = new ContentValues();
		values.put(ADD_HISTORY_ID, addHistoryId);
		values.put(PRODUCT_ID, productId);
		values.put(PURCHASE_TIME, purchaseTime);
		values.put(ORDER_ID, orderId);
		values.put(SIGNATURE, signature);
		values.put(SIGNED_DATA, signedData);
		
		// res_flg is left out so new rows start at '0'.
		db.insert(ACCOUNTING_TABLE, "", values);
	}
	

	/**
	 * 決済完了情報保存テーブルのデータを更新
	 * @param db 
	 * @param addHistoryId
	 * @param productId
	 * @param purchaseTime
	 * @param orderId
	 * @param signature
	 * @param signedData
	 * @return
	 */
	public int accountingTableUpdate(SQLiteDatabase db, String addHistoryId, String productId, String purchaseTime, 
			String orderId, String signature, String signedData) {
		
	    ContentValues values = new ContentValues();
	    values.put(PRODUCT_ID, productId);
	    values.put(PURCHASE_TIME, purchaseTime);
	    values.put(ORDER_ID, orderId);
	    values.put(SIGNATURE, signature);
	    values.put(SIGNED_DATA, signedData);
		
	    // Rewrites every column except add_history_id and res_flg on all rows with that id and
	    // returns how many changed, 0 when none match. String.valueOf turns a null id into the
	    // text "null", so it never matches a NULL column.
	    return db.update(ACCOUNTING_TABLE, values, ADD_HISTORY_ID + " = ?", new String[] { String.valueOf(addHistoryId) });
	}

	/**
	 * 決済完了情報保存テーブルのデータを更新
	 * @param db 
	 * @param addHistoryId
	 * @param resFlg
	 */
	public void accountingTableFlgUpdate(SQLiteDatabase db, String addHistoryId, String resFlg) {
		
	    ContentValues values = new ContentValues();
	    values.put(RES_FLG, resFlg);
		
	    // Only res_flg changes; the affected row count is not returned.
	    db.update(ACCOUNTING_TABLE, values, ADD_HISTORY_ID + " = ?", new String[] { String.valueOf(addHistoryId) });
	}
	
	/**
	 * 決済完了情報保存テーブルのデータを更新
	 * @param db 
	 * @param addHistoryId
	 * @param productId
	 * @return
	 */
	public int accountingTableHistoryIdUpdate(SQLiteDatabase db, String addHistoryId, String productId) {
		
	    ContentValues values = new ContentValues();
	    values.put(ADD_HISTORY_ID, addHistoryId);
		
	    // Sets add_history_id on every row with that product_id, so two purchases of one product
	    // both take the new id; returns the count changed.
	    return db.update(ACCOUNTING_TABLE, values, PRODUCT_ID + " = ?", new String[] { String.valueOf(productId) });
	}
	
	/**
	 * 決済完了情報保存テーブルのデータを削除
	 * @param db
	 * @param addHistoryId
	 */
	public void accountingTableDelete(SQLiteDatabase db, String addHistoryId) {
		// Removes all rows sharing the id, not just one.
		db.delete(ACCOUNTING_TABLE, ADD_HISTORY_ID + " = ?", new String[] { String.valueOf(addHistoryId) });
	}
	

	/**
	 * 決済完了情報保存テーブルから読み込み
	 * @param db
	 * @return
	 * @throws Exception
	 */
	public List<AccountingTableBean> accountingTableRead(SQLiteDatabase db) throws Exception {
		
		// Sorted by add_history_id as text, so "10" comes before "9".
		Cursor c = db.query(ACCOUNTING_TABLE, 
				new String[] {
					ADD_HISTORY_ID,
					PRODUCT_ID,
					PURCHASE_TIME,
					ORDER_ID,
					RES_FLG,
					SIGNATURE,
					SIGNED_DATA
				}, null, null, null, null, ADD_HISTORY_ID);

		// An empty table gives null rather than an empty list, so callers must check for null.
		if (c.getCount() != 0) {
			List<AccountingTableBean> accountingList = 
					new ArrayList<AccountingTableBean>();
			AccountingTableBean accountingTableBean = 
					new AccountingTableBean();
			
			while (c.moveToNext()) {
				accountingTableBean = new AccountingTableBean();
				// Indexes 0 to 6 follow the projection order above; changing the column list needs
				// matching index changes.
				accountingTableBean.setAddHistoryId(c.getString(0));
				accountingTableBean.setProductId(c.getString(1));
				accountingTableBean.setPurchaseTime(c.getString(2));
				accountingTableBean.setOrderId(c.getString(3));
				accountingTableBean.setResFlg(c.getString(4));
				accountingTableBean.setSignature(c.getString(5));
				accountingTableBean.setSignedData(c.getString(6));
				accountingList.add(accountingTableBean);
			}
			c.close();
			return accountingList;
		}
		c.close();
		return null;
	}
	
}
