/*
 * Immutable vehicle record ordered by boxNum, largest first. Id and name are ignored when
 * comparing, so a sorted set keeps one vehicle per boxNum.
 */
package com.quadanix.gdata.entity;

/**
 * 车辆信息，按可装箱数从大到小排序；可装箱数相同的车辆视为相等
 */
public class VehicleInformation implements Comparable<VehicleInformation> {
    private final int boxNum;
    private final int id;
    private final String name;

    public VehicleInformation(int boxNum, int id, String name) {
        this.boxNum = boxNum;
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(VehicleInformation other) {
        // The arguments are swapped to sort in descending order: with this at 60 and other at 40,
        // it returns compare(40, 60) = -1, so this comes first.
        return Integer.compare(other.boxNum, boxNum);
    }

    @Override
    public String toString() {
        return "VehicleInformation{boxNum=" + boxNum + ", id=" + id + ", name=" + name + "}";
    }
}
