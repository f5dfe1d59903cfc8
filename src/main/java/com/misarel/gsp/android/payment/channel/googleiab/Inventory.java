package com.misarel.gsp.android.payment.channel.googleiab;

import java.util.ArrayList;
import java.util.List;

/** What the user owns and the details of the products asked about. */
public class Inventory {
    final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }

    public List<SkuDetails> getAllSkuDetailList() {
        return new ArrayList<SkuDetails>(mSkuDetails);
    }
}
