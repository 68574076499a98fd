/*
 * Holds one row of the lead summary as three strings. HomeFragment fills it from each lead_summary
 * entry's lead_product_type, lead_count and lead_amount, and LSDAdapter is built over the list of
 * these rows.
 */
package com.daldelin.www.finacri.GetSet;

public class LSDdata {
    private String lead_product_type;
    private String lead_count;
    private String lead_amount;

    public String getLead_product_type() {
        return lead_product_type;
    }

    public void setLead_product_type(String lead_product_type) {
        this.lead_product_type = lead_product_type;
    }

    public String getLead_count() {
        return lead_count;
    }

    public void setLead_count(String lead_count) {
        this.lead_count = lead_count;
    }

    public String getLead_amount() {
        return lead_amount;
    }

    public void setLead_amount(String lead_amount) {
        this.lead_amount = lead_amount;
    }
}
