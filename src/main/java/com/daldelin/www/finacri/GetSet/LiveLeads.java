/*
 * Carries one lead's fields as plain strings through getter and setter pairs. Nothing is
 * validated, parsed or defaulted, so an unset field reads as null and a value or date keeps
 * whatever text it was set with.
 */
package com.daldelin.www.finacri.GetSet;

public class LiveLeads {
    private String lead_id;
    private String lead_name;
    private String lead_contact;
    private String stage_name;
    private String product_name;
    /**
     * The value is text; a caller that needs a number has to parse it.
     */
    private String lead_product_value;
    /**
     * No date format is enforced; the string is stored exactly as given.
     */
    private String lead_creation_date;
    /**
     * lead_status and current_status are two separate fields, and setting one leaves the other
     * unchanged.
     */
    private String lead_status;
    private String current_status;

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

    public String getStage_name() {
        return stage_name;
    }

    public void setStage_name(String stage_name) {
        this.stage_name = stage_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getLead_product_value() {
        return lead_product_value;
    }

    public void setLead_product_value(String lead_product_value) {
        this.lead_product_value = lead_product_value;
    }

    public String getLead_creation_date() {
        return lead_creation_date;
    }

    public void setLead_creation_date(String lead_creation_date) {
        this.lead_creation_date = lead_creation_date;
    }

    public String getLead_status() {
        return lead_status;
    }

    public void setLead_status(String lead_status) {
        this.lead_status = lead_status;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public void setCurrent_status(String current_status) {
        this.current_status = current_status;
    }
}
