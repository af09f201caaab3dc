/*
 * Places one adapter view per name into random cells of a three-column grid. setAdapter must be
 * called before show. show clears the board, lists every cell with its pixel bounds, and adds a
 * FrameLayout tall enough for all rows. For each item it then takes a random cell out of the free
 * list and places a CellView there using margins.
 */
package com.renrenex.android.chs.helper.androidrandomgrid;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lays an adapter's items at random free places of a board: the board is cut into cells of three
 * columns, with about half as many cells again as items, so some places stay empty.
 */
public class AndroidRandomGrid {
    private static final int COLUMNS = 3;
    /** Cell height in px, the height TagAdapter gives its cells. */
    private static final int CELL_HEIGHT = 100;

    private BaseAdapter adapter;
    /**
     * Only the size of names is used: item i comes from adapter.getView(i, ...), so the adapter
     * needs at least names.size() items.
     */
    private ArrayList<String> names;

    public void setAdapter(BaseAdapter adapter, ArrayList<String> names) {
        this.adapter = adapter;
        this.names = names;
    }

    /**
     * Replaces what the board shows with the adapter's items, one per name, each in a free cell
     * chosen at random.
     */
    public void show(LinearLayout board, Activity activity) {
        board.removeAllViews();

        // getWidth() is 0 until the board has been laid out, which would make every cell zero
        // pixels wide.
        int cellWidth = board.getWidth() / COLUMNS;
        int count = names.size();
        // Cells are count plus half of count, rounded up to a whole row. Example: 5 names give 5 +
        // 2 = 7, so (7 + 2) / 3 = 3 rows, 9 cells and 4 left empty. Because rows * 3 >= count, the
        // free list cannot run out below.
        int rows = (count + count / 2 + COLUMNS - 1) / COLUMNS;

        ArrayList<Cell> free = new ArrayList<Cell>();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                Cell cell = new Cell();
                // Cells are numbered row by row: id = row * 3 + column.
                cell.id = y * COLUMNS + x;
                cell.coorX = x;
                cell.coorY = y;
                cell.x1 = x * cellWidth;
                cell.y1 = y * CELL_HEIGHT;
                cell.x2 = cell.x1 + cellWidth;
                cell.y2 = cell.y1 + CELL_HEIGHT;
                free.add(cell);
            }
        }

        FrameLayout field = new FrameLayout(activity);
        // The field is rows * CELL_HEIGHT pixels tall, so every row fits inside it.
        board.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                rows * CELL_HEIGHT));

        Random random = new Random();
        for (int i = 0; i < count; i++) {
            // Removing the chosen cell from the free list keeps two items from sharing a cell;
            // each free cell is equally likely.
            Cell cell = free.remove(random.nextInt(free.size()));
            cell.isOccupied = true;

            // The board is the parent the adapter measures its cells against.
            CellView cv = new CellView(activity, cell, adapter.getView(i, null, board));
            // Each CellView has exactly the size of one cell and is placed by its margins from the
            // field's top-left corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidth, CELL_HEIGHT);
            lp.leftMargin = (int) cell.x1;
            lp.topMargin = (int) cell.y1;
            field.addView(cv, lp);
        }
    }
}
