package org.prinevex.android.crosswalkdemo.utill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteArrayUtils {

    /**
     * Joins a and b; a null array counts as empty.
     */
    public static byte[] twoToOne(byte[] a, byte[] b) {
        if (a == null) {
            a = new byte[0];
        }
        if (b == null) {
            b = new byte[0];
        }
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Cuts data into chunks of at most size bytes, in order.
     */
    public static List<byte[]> fen(byte[] data, int size) {
        List<byte[]> chunks = new ArrayList<>();
        for (int start = 0; start < data.length; start += size) {
            chunks.add(Arrays.copyOfRange(data, start, Math.min(start + size, data.length)));
        }
        return chunks;
    }
}
