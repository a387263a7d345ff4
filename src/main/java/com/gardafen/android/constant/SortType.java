/*
 * Sort codes sent as text, and a parallel list pairing each with its label string resource, filled
 * at class load.
 */
package com.gardafen.android.constant;

import com.gardafen.android.R;

import java.util.ArrayList;
import java.util.List;

public final class SortType {
    public static final String DEFAULT = "default";
    public static final String PRICE_ASC = "price_asc";
    public static final String PRICE_DESC = "price_desc";

    /**
     * VALUES runs default, price descending, price ascending, unlike the declaration order;
     * TEXT_RESOURCES must follow the same order so each label stays beside its code.
     */
    public static final List<String> VALUES = new ArrayList<String>();
    public static final List<Integer> TEXT_RESOURCES = new ArrayList<Integer>();

    static {
        VALUES.add(DEFAULT);
        VALUES.add(PRICE_DESC);
        VALUES.add(PRICE_ASC);

        TEXT_RESOURCES.add(R.string.sort_default);
        TEXT_RESOURCES.add(R.string.sort_price_desc);
        TEXT_RESOURCES.add(R.string.sort_price_asc);
    }
}
