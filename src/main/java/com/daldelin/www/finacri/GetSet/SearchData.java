/*
 * Holds one lead search hit as five strings. LeadSearch.show fills it from each lead_list entry,
 * and SearchListAdapter displays it.
 */
package com.daldelin.www.finacri.GetSet;

public class SearchData {
    /**
     * Like every field here, lead_id is stored exactly as the server sends it, with no check for
     * empty or null.
     */
    private String lead_id;
    private String lead_name;
    private String lead_contact;
    private String product_name;
    /**
     * product_type is kept separately from product_name; both are copied straight from the JSON.
     */
    private String product_type;

    public String getLead_id() {
        return lead_id;
    }

    public void setLead_id(String lead_id) {
        this.lead_id = lead_id;
    }

    public String getLead_name() {
        return lead_name;
    }

    public void setLead_name(String lead_name) {
        this.lead_name = lead_name;
    }

    public String getLead_contact() {
        return lead_contact;
    }

    public void setLead_contact(String lead_contact) {
        this.lead_contact = lead_contact;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }
}
