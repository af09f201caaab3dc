/*
 * Data holder for one grid cell: an id, its integer grid position, two coordinate pairs, the
 * attached CellView and whether the cell is taken.
 */
package com.renrenex.android.chs.helper.androidrandomgrid;

public class Cell {
    public int id;
    public int coorX;
    public int coorY;
    public double x1;
    public double y1;
    public double x2;
    public double y2;
    public CellView cv;
    /**
     * Cells start free until code in this package marks them occupied.
     */
    public boolean isOccupied = false;

    void setCellView(CellView cv){
        this.cv = cv;
    }
}
