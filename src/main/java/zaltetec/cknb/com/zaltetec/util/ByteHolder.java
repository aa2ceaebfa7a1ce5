/*
 * Keeps one byte array in a static field, shared by all code in the process.
 */
package zaltetec.cknb.com.zaltetec.util;

public class ByteHolder {

    public static byte[] buffer = null;

    public ByteHolder() {

    }
}
