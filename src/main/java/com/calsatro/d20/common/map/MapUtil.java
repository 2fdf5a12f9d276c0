package com.calsatro.d20.common.map;

import java.awt.Point;

public class MapUtil {
    private MapUtil() {
    }

    /**
     * 4-way flood fill starting at the value under the start cell, indexed [y][x]. It returns at
     * once when the paint value equals that value, because painted cells would otherwise still
     * match and recursion would not stop. Every row is assumed as wide as row 0.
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
        // Painting before recursing stops neighbours from revisiting this cell.
        matrix[atY][atX] = maskCodeToPaint;

        final int xMax = matrix[0].length - 1;

        if (atY > 0 && matrix[atY - 1][atX] == maskCodeToReplace) {
            floodMask_Recursor(matrix, atX, atY - 1, maskCodeToPaint, maskCodeToReplace);
        }

        if (atY < matrix.length - 1 && matrix[atY + 1][atX] == maskCodeToReplace) {
            floodMask_Recursor(matrix, atX, atY + 1, maskCodeToPaint, maskCodeToReplace);
        }

        if (atX > 0 && matrix[atY][atX - 1] == maskCodeToReplace) {
            floodMask_Recursor(matrix, atX - 1, atY, maskCodeToPaint, maskCodeToReplace);
        }

        if (atX < xMax && matrix[atY][atX + 1] == maskCodeToReplace) {
            floodMask_Recursor(matrix, atX + 1, atY, maskCodeToPaint, maskCodeToReplace);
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

        if (atY > 0 && matrix[atY - 1][atX] == idToReplace) {
            flood_Recursor(matrix, atX, atY - 1, idToPaint, idToReplace);
        }

        if (atY < matrix.length - 1 && matrix[atY + 1][atX] == idToReplace) {
            flood_Recursor(matrix, atX, atY + 1, idToPaint, idToReplace);
        }

        if (atX > 0 && matrix[atY][atX - 1] == idToReplace) {
            flood_Recursor(matrix, atX - 1, atY, idToPaint, idToReplace);
        }

        if (atX < xMax && matrix[atY][atX + 1] == idToReplace) {
            flood_Recursor(matrix, atX + 1, atY, idToPaint, idToReplace);
        }
    }
}
