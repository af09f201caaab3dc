/*
 * Plain data holder for a box in the random grid: an id, a type, two coordinate pairs and a width
 * and height, with no behavior.
 */
package com.renrenex.android.chs.helper.androidrandomgrid;

public class Box {
    public int id;
    public int type;
    public double x1;
    public double y1;
    public double x2;
    public double y2;
    public double width;
    public double height;
}
