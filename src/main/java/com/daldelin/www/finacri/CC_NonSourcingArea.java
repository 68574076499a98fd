/*
 * Runs the inherited non-sourcing area screen with cc_pl set to "1".
 */
package com.daldelin.www.finacri;

public class CC_NonSourcingArea extends PL_NonSourcingArea {
    {
        cc_pl = "1";
    }
}
