/*
 * Checks that the natural order puts the largest boxNum first. The TreeSet relies on compareTo, so
 * of the two 60-box vehicles only id 2, added first, is kept: four go in and three remain.
 */
package com.quadanix.gdata.entity;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class VehicleInformationTest {

    @Test
    void largestBoxNumComesFirstAndEqualBoxNumsKeepOne() {
        Set<VehicleInformation> vehicles = new TreeSet<>(List.of(new VehicleInformation(20, 1, "小型"),
                new VehicleInformation(60, 2, "大型"), new VehicleInformation(40, 3, "中型"), new VehicleInformation(60, 4, "大型二号")));
        assertEquals(2, vehicles.iterator().next().getId());
        assertEquals(3, vehicles.size());
    }
}
