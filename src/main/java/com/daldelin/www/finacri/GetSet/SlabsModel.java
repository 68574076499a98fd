/*
 * Holds one payout slab as a product and its slab text. SlabsActivity fills it from each entry of
 * the server's slabs array.
 */
package com.daldelin.www.finacri.GetSet;

public class SlabsModel {
    private String product;
    private String payout_slab;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPayout_slab() {
        return payout_slab;
    }

    public void setPayout_slab(String payout_slab) {
        this.payout_slab = payout_slab;
    }
}
