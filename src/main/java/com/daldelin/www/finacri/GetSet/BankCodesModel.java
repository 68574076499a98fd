/*
 * Holds one bank code entry. DaldelinBankCodes fills it from the bank_name, bank_url, code_type
 * and code keys of each bank_codes element.
 */
package com.daldelin.www.finacri.GetSet;

public class BankCodesModel {
    private String bank_url;
    /**
     * Its accessors use a capital N (setBank_Name, getBank_Name), unlike those for bank_url.
     */
    private String bank_Name;
    private String code_type;
    private String code;

    public String getBank_url() {
        return bank_url;
    }

    public void setBank_url(String bank_url) {
        this.bank_url = bank_url;
    }

    public String getBank_Name() {
        return bank_Name;
    }

    public void setBank_Name(String bank_Name) {
        this.bank_Name = bank_Name;
    }

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
