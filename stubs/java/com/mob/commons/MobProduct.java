// Stand-in for the MobTech SDK (com.mob.commons): only the members this app calls.
package com.mob.commons;

public interface MobProduct {
    int getSdkver();

    String getProductTag();
}
