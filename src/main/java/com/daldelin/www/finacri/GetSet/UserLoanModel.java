/*
 * Carries one loan record as plain strings that are set and read through accessors. No field is
 * parsed, checked or given a default, so an unset field reads as null.
 */
package com.daldelin.www.finacri.GetSet;

public class UserLoanModel {
    private String productName;
    private String status;
    private String productType;
    /**
     * The value is text; any arithmetic on it needs parsing by the caller.
     */
    private String productValue;
    /**
     * The date keeps whatever text format it was set with.
     */
    private String date;
    private String id;
    private String subType;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductValue() {
        return productValue;
    }

    public void setProductValue(String productValue) {
        this.productValue = productValue;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
