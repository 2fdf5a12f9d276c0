/*
 * Turns a byte count into a short readable size. Counts below 1024 come back as "N bytes". Larger
 * counts go as a BigInteger to the private overload, which picks k, M or G by integer division and
 * formats the double quotient with at most two decimals. Any exception in that step falls back to
 * the plain byte text.
 */
package com.evrenix.common.format;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * Formats byte counts as bytes, kilobytes, megabytes or gigabytes.
 */
public class MemoryFormatter {

    private MemoryFormatter() {}

    private static final long KILOBYTE_LONG = 1024L;
    private static final BigInteger KILOBYTE = new BigInteger(String.valueOf(KILOBYTE_LONG));

    private static final long MEGABYTE_LONG = 1024L * KILOBYTE_LONG;
    private static final BigInteger MEGABYTE = new BigInteger(String.valueOf(MEGABYTE_LONG));

    private static final long GIGABYTE_LONG = 1024L * MEGABYTE_LONG;

    private static final DecimalFormat _format = new DecimalFormat("#.##");

    private static String parse(BigInteger bytes) throws Exception {
        final double byteCount;{
            int i=0;
            double calc=0;
            // Retries the conversion up to four times before giving up.
            for(;i<4;i++){
                try {
                    calc = bytes.doubleValue();
                    break;
                } catch (Exception e) {
                    if (i>=3) {
                        throw e;
                    }
                }
            }
            byteCount = calc;
        }
        BigInteger[] result = new BigInteger[2];
        // Whole kilobytes below 1024 select k; 1536 bytes gives 1536/1024 = 1, so 1.5 is formatted
        // as "1.5k".
        result = bytes.divideAndRemainder(KILOBYTE);
        if(result[0].longValue() < KILOBYTE_LONG){
            return _format.format(byteCount / (double) KILOBYTE_LONG) + "k";
        }
        // Whole megabytes below 1024 select M; 1048576 bytes gives "1M".
        result = bytes.divideAndRemainder(MEGABYTE);
        if(result[0].longValue() < KILOBYTE_LONG){
            return _format.format(byteCount / (double) MEGABYTE_LONG) + "M";
        }
        // No larger unit is checked, so a terabyte prints as "1024G".
        return _format.format(byteCount / (double) GIGABYTE_LONG) + "G";
    }

    public static String parse(long bytes) {
        final String byteStr = String.valueOf(bytes);
        final String asBytes = byteStr + " bytes";//This is the safe comeback
        // Negative counts also take this branch.
        if(bytes < KILOBYTE_LONG){
            return asBytes;
        } else try {
            return parse(new BigInteger(byteStr));
        } catch (Exception ex) {
            return asBytes;
        }
    }
}
