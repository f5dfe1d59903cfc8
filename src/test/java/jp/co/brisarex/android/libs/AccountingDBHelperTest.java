/*
 * Walks one accounting table through its helper on a writable database. An empty read returns
 * null; then two rows are written, one is updated by history id and flagged, the other is
 * renumbered, and the first is deleted. The update methods return affected-row counts, so an
 * unknown id gives 0.
 */
package jp.co.brisarex.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountingDBHelperTest {

	@Test
	public void accountingRowsAreWrittenUpdatedFlaggedRenumberedReadAndDeleted() throws Exception {
		AccountingDBHelper helper = new AccountingDBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		assertNull(helper.accountingTableRead(db));

		helper.accountingTableWrite(db, "9", "coin100", "t1", "o1", "sig", "data");
		helper.accountingTableWrite(db, "10", "coin500", "t2", "o2", "sig2", "data2");
		assertEquals(1, helper.accountingTableUpdate(db, "9", "coin100", "t3", "o3", "sig3", "data3"));
		assertEquals(0, helper.accountingTableUpdate(db, "11", "x", "x", "x", "x", "x"));
		helper.accountingTableFlgUpdate(db, "9", "1");

		List<AccountingDBHelper.AccountingTableBean> rows = helper.accountingTableRead(db);
		assertEquals(2, rows.size());
		// Sorted by add_history_id as text.
		AccountingDBHelper.AccountingTableBean nine = rows.get(1);
		// As text, 10 sorts before 9, so row 9 is the second.
		assertEquals("9", nine.getAddHistoryId());
		assertEquals("t3", nine.getPurchaseTime());
		assertEquals("o3", nine.getOrderId());
		assertEquals("1", nine.getResFlg());
		assertEquals("sig3", nine.getSignature());
		assertEquals("data3", nine.getSignedData());
		// Row 10 was never flagged, so it keeps flag 0.
		assertEquals("0", rows.get(0).getResFlg());

		// Renumbering is keyed by product id: coin500's row moves from history id 10 to 12.
		assertEquals(1, helper.accountingTableHistoryIdUpdate(db, "12", "coin500"));
		helper.accountingTableDelete(db, "9");
		rows = helper.accountingTableRead(db);
		assertEquals(1, rows.size());
		assertEquals("12", rows.get(0).getAddHistoryId());
		assertEquals("coin500", rows.get(0).getProductId());
		helper.close();
	}
}
