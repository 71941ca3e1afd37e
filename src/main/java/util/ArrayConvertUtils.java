/*
 * Boxes each int into a new Integer array of the same length and order; null input gives null.
 */
package util;

/**
 * 数组类型转换
 */
public class ArrayConvertUtils {

    /**
     * int[] 转 Integer[]，null 返回 null
     */
    public static Integer[] toIntegerArray(int[] array) {
        if (array == null) {
            return null;
        }
        Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
