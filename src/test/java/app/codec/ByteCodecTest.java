/*
 * Round-trip tests for ByteCodec: a struct is packed to bytes, measured with sizeOf, then unpacked
 * into a fresh instance. The checks cover field order, byte order, the size each field kind takes,
 * and which fields are left out.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteCodecTest {
    /** An SDK struct as the device code sends it: "st_" fields, laid out in name order. */
    public static class Inner {
        public int st_0_a;
        public byte st_1_b;
    }

    public static class Struct {
        public int st_0_id;
        /**
         * Packs as all 8 bytes whatever text is written into it.
         */
        public byte[] st_1_name = new byte[8];
        public boolean st_2_on;
        public short st_3_port;
        public long st_4_time;
        public Inner st_5_inner = new Inner();
        public int[] st_6_values = new int[2];
        /**
         * Has no st_ prefix, so pack skips it and unpack leaves the new instance's value at its
         * default 0.
         */
        public int notPacked;
    }

    @Test
    public void structPacksLittleEndianInNameOrderAndUnpacksBack() {
        Struct s = new Struct();
        s.st_0_id = 0x01020304;
        ByteCodec.copyStringTo(s.st_1_name, "cam");
        s.st_2_on = true;
        // 34567 does not fit a signed short; subtracting 65536 gives -30969, which has the same 16
        // bits.
        s.st_3_port = 34567 - 65536;
        s.st_4_time = 1234567890123L;
        s.st_5_inner.st_0_a = 7;
        s.st_5_inner.st_1_b = 9;
        s.st_6_values[1] = -5;
        s.notPacked = 99;

        byte[] data = ByteCodec.pack(s);
        // 36 bytes: int 4, name 8, boolean 1, short 2, long 8, Inner 4+1, two ints 8.
        assertEquals(4 + 8 + 1 + 2 + 8 + 5 + 8, data.length);
        assertEquals(data.length, ByteCodec.sizeOf(s));
        // 0x01020304 comes out as 04 03 02 01, lowest byte first, so the packing is little-endian.
        assertArrayEquals(new byte[] {4, 3, 2, 1}, java.util.Arrays.copyOf(data, 4));

        Struct back = new Struct();
        // A full-length buffer from pack must unpack with a return of 0.
        assertEquals(0, ByteCodec.unpack(back, data));
        assertEquals(s.st_0_id, back.st_0_id);
        assertEquals("cam", ByteCodec.decodeCString(back.st_1_name, "UTF-8"));
        assertTrue(back.st_2_on);
        assertEquals(s.st_3_port, back.st_3_port);
        assertEquals(s.st_4_time, back.st_4_time);
        assertEquals(9, back.st_5_inner.st_1_b);
        assertEquals(-5, back.st_6_values[1]);
        assertEquals(0, back.notPacked);
    }

    /** The zoom state of a multi-lens camera carries a float: 4 bytes, as unpack reads it. */
    @Test
    public void floatFieldPacksAndMeasuresItsFourBytes() {
        com.lib.sdk.struct.MultiLensParam lens = new com.lib.sdk.struct.MultiLensParam();
        lens.st_0_version = 1;
        lens.st_3_scaleStream = 2;
        lens.st_4_times = 2.5f;

        byte[] data = ByteCodec.pack(lens);
        // 11 bytes in all; sizeOf has to count the float's 4 bytes the same way pack writes them.
        assertEquals(3 + 4 + 4, data.length);
        assertEquals(data.length, ByteCodec.sizeOf(lens));

        com.lib.sdk.struct.MultiLensParam back = new com.lib.sdk.struct.MultiLensParam();
        assertEquals(0, ByteCodec.unpack(back, data));
        assertEquals(2, back.st_3_scaleStream);
        // A delta of 0 demands the exact value; 2.5 is exactly representable as a float, so the
        // bits must come back unchanged.
        assertEquals(2.5f, back.st_4_times, 0f);
    }
}
