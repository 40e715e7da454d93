/*
 * XORs len bytes of b2 starting at off2 into b1 starting at off1, overwriting b1 in place.
 */
package orion.acquila.libra.support;

public class ByteXorUtils {
    //第一个参数中参与异或的片段的起始位置 第二个参数中参与异或的片段起始位置
    public static void xorInto(byte[] b1, int off1, byte[] b2, int off2, int len) {
        for (int i = 0 ; i < len ; i++) {
            b1[off1 + i] ^= b2[off2 + i];
        }
    }
}
