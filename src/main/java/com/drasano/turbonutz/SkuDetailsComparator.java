/*
 * Orders purchase items by product ID, using the case-sensitive natural order of strings.
 */
package com.drasano.turbonutz;

import com.drasano.turbonutz.util.SkuDetails;

import java.util.Comparator;

public class SkuDetailsComparator implements Comparator<SkuDetails> {
    @Override
    public int compare(SkuDetails sk1, SkuDetails sk2) {
        return sk1.getSku().compareTo(sk2.getSku());
    }
}
