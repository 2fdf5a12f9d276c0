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

        final int xMax = matrix[0].length - 1;
        final ArrayDeque<int[]> pending = new ArrayDeque<int[]>();
        pending.push(new int[] {atX, atY});

        while (!pending.isEmpty()) {
            final int[] cell = pending.pop();
            final int x = cell[0];
            final int y = cell[1];

            if (y > 0 && matrix[y - 1][x] == maskCodeToReplace) {
                matrix[y - 1][x] = maskCodeToPaint;
                pending.push(new int[] {x, y - 1});
            }

            if (y < matrix.length - 1 && matrix[y + 1][x] == maskCodeToReplace) {
                matrix[y + 1][x] = maskCodeToPaint;
                pending.push(new int[] {x, y + 1});
            }

            if (x > 0 && matrix[y][x - 1] == maskCodeToReplace) {
                matrix[y][x - 1] = maskCodeToPaint;
                pending.push(new int[] {x - 1, y});
            }

            if (x < xMax && matrix[y][x + 1] == maskCodeToReplace) {
                matrix[y][x + 1] = maskCodeToPaint;
                pending.push(new int[] {x + 1, y});
            }
        }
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

        final int xMax = matrix[0].length - 1;
        final ArrayDeque<int[]> pending = new ArrayDeque<int[]>();
        pending.push(new int[] {atX, atY});

        while (!pending.isEmpty()) {
            final int[] cell = pending.pop();
            final int x = cell[0];
            final int y = cell[1];

            if (y > 0 && matrix[y - 1][x] == idToReplace) {
                matrix[y - 1][x] = idToPaint;
                pending.push(new int[] {x, y - 1});
            }

            if (y < matrix.length - 1 && matrix[y + 1][x] == idToReplace) {
                matrix[y + 1][x] = idToPaint;
                pending.push(new int[] {x, y + 1});
            }

            if (x > 0 && matrix[y][x - 1] == idToReplace) {
                matrix[y][x - 1] = idToPaint;
                pending.push(new int[] {x - 1, y});
            }

            if (x < xMax && matrix[y][x + 1] == idToReplace) {
                matrix[y][x + 1] = idToPaint;
                pending.push(new int[] {x + 1, y});
            }
        }
    }
}
