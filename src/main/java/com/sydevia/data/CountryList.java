/*
 * Wrapper whose RESULT field holds the country list under that exact key.
 */
package com.sydevia.data;

import java.util.List;

public class CountryList {
    public List<CountryItem> RESULT;

    public void setRESULT(List<CountryItem> RESULT) {
        this.RESULT = RESULT;
    }

    public List<CountryItem> getRESULT() {
        return RESULT;
    }
}
