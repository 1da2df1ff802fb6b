package jp.co.obnonix.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.obnonix.seven.fine.JavaUtil;

/** JavaUtil's Blowfish, charset and MD5 helpers, as the engine calls them (plain JVM). */
public class JavaUtilTest {
    private final byte[] data = "save data 1".getBytes(StandardCharsets.UTF_8);

    @Test
    public void blowfishRoundTripsWithAnEightByteSalt() {
        byte[] encoded = JavaUtil.cryptencode(data, "password", "12345678");
        assertFalse(Arrays.equals(data, encoded));
        assertEquals(16, encoded.length);
        assertArrayEquals(data, JavaUtil.cryptdecode(encoded, "password", "12345678"));

        assertSame(data, JavaUtil.cryptencode(data, "password", "1234"));
        assertSame(encoded, JavaUtil.cryptdecode(encoded, "password", "1234"));
    }

    @Test
    public void charsetConversionsAndMd5() {
        assertArrayEquals(new byte[] {(byte) 0xe3, (byte) 0x81, (byte) 0x82}, JavaUtil.convertString("\u3042", "UTF-8"));
        assertArrayEquals("abc".getBytes(), JavaUtil.convertString("abc", "NO-SUCH-CHARSET"));
        assertArrayEquals(new byte[] {0x41, 0x42}, JavaUtil.convertStringFromBytes(new byte[] {0x41, 0, 0x42, 0}, "UTF-8"));
        assertArrayEquals(new byte[] {0x41, 0}, JavaUtil.convertStringFromBytes(new byte[] {0x41, 0}, "NO-SUCH-CHARSET"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                String.format("%032x", new BigInteger(1, JavaUtil.convertStringToMD5Hash("abc"))));
    }
}
