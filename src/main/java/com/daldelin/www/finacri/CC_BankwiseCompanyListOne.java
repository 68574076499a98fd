/*
 * Runs the inherited bank-wise company list with cc_pl set to "1".
 */
package com.daldelin.www.finacri;

public class CC_BankwiseCompanyListOne extends PL_BankWiseCompanyListOne {
    {
        cc_pl = "1";
    }
}
