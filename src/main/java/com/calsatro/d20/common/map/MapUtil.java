package com.calsatro.d20.common.map;

import java.awt.Point;
import java.util.ArrayDeque;

public class MapUtil {
    private MapUtil() {
    }

    /**
     * 4-way flood fill starting at the value under the start cell, indexed [y][x]. It returns at
     * once when the paint value equals that value, because painted cells would otherwise still
     * match and the fill would not stop. Every row is assumed as wide as row 0.
     */
    public static void floodMask(final int[][] matrix, final Point at, final int maskCodeToPaint) {
        final int maskToReplace = matrix[at.y][at.x];

        if (maskCodeToPaint == maskToReplace)
            return;

        floodMask_Recursor(matrix, at.x, at.y, maskCodeToPaint, maskToReplace);
    }

    private static void floodMask_Recursor(final int[][] matrix,
                                           final int atX, final int atY, final int maskCodeToPaint,
                                           final int maskCodeToReplace) {
        // Painting before queuing stops neighbours from revisiting this cell.
        matrix[atY][atX] = maskCodeToPaint;
        fill(atX, atY, matrix[0].length, matrix.length, (x, y) -> {
            if (matrix[y][x] != maskCodeToReplace)
                return false;
            matrix[y][x] = maskCodeToPaint;
            return true;
        });
    }

    /**
     * The same fill over short ids. The early return on equal ids is needed for the same reason as
     * in floodMask.
     */
    public static void flood(final short[][] matrix, final Point at, final short idToPaint) {
        final short idToReplace = matrix[at.y][at.x];

        if (idToPaint == idToReplace)
            return;

        flood_Recursor(matrix, at.x, at.y, idToPaint, idToReplace);
    }

    private static void flood_Recursor(final short[][] matrix,
                                       final int atX, final int atY, final short idToPaint,
                                       final short idToReplace) {
        matrix[atY][atX] = idToPaint;
        fill(atX, atY, matrix[0].length, matrix.length, (x, y) -> {
            if (matrix[y][x] != idToReplace)
                return false;
            matrix[y][x] = idToPaint;
            return true;
        });
    }

    /** Paints the cell at x, y when it holds the value being replaced, and tells whether it did. */
    private interface Repaint {
        boolean at(int x, int y);
    }

    /**
     * Walks the 4-way neighbours out from the start cell, already painted, with a queue instead of
     * recursion, so a large area can't overflow the stack.
     */
    private static void fill(final int atX, final int atY, final int width, final int height, final Repaint repaint) {
        final ArrayDeque<int[]> pending = new ArrayDeque<int[]>();
        pending.push(new int[] {atX, atY});

        while (!pending.isEmpty()) {
            final int[] cell = pending.pop();
            final int x = cell[0];
            final int y = cell[1];

            if (y > 0 && repaint.at(x, y - 1))
                pending.push(new int[] {x, y - 1});

            if (y < height - 1 && repaint.at(x, y + 1))
                pending.push(new int[] {x, y + 1});

            if (x > 0 && repaint.at(x - 1, y))
                pending.push(new int[] {x - 1, y});

            if (x < width - 1 && repaint.at(x + 1, y))
                pending.push(new int[] {x + 1, y});
        }
    }
}
