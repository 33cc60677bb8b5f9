/*
 * Holds handleItems, a package-private static method taking a list of partitions.
 */
package me.belvaro.diskinfo.items;

import java.util.ArrayList;

public class ItemUtils {

    static void handleItems(ArrayList<Partition> items){
    }
}
