/*
 * Holds five public constant int arrays of consecutive values, which together cover one unbroken
 * run from 2130771968 to 2130771990 with no value appearing twice.
 */
package com.vellelor.iReader.attrs;

public final class AttrIds {

    public static final int[] sixAttrIds = {2130771971, 2130771972, 2130771973, 2130771974,
            2130771975, 2130771976};
    public static final int[] sevenAttrIds = {2130771984, 2130771985, 2130771986, 2130771987,
            2130771988, 2130771989, 2130771990};
    public static final int[] threeAttrIdsC = {2130771968, 2130771969, 2130771970};
    public static final int[] threeAttrIdsD = {2130771981, 2130771982, 2130771983};
    public static final int[] fourAttrIds = {2130771977, 2130771978, 2130771979, 2130771980};

}
