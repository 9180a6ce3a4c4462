/*
 * Maps the public fields of an object onto a fixed little-endian byte layout and back, and adds
 * small helpers for NUL-terminated strings, hex text and number literals. pack/writeFields,
 * unpack/unpackFields and sizeOf/measureFields walk the same getSortedFields order with the same
 * per-type sizes, so a field's byte offset depends on every "st_" field whose name sorts before
 * it. Nested objects and arrays recurse through writeArray, fillArray and measureArray, with a
 * one-element int array carrying the running offset or size. Unpacking fills objects in place, so
 * arrays and nested objects must already exist with the lengths to be read.
 */
package app.codec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 通过反射按字段名排序，在对象的 "st_" 字段与小端字节之间互相转换
 */
public class ByteCodec {
    /**
     * Decodes up to the first NUL, or the whole array if there is none, then resolves HTML
     * entities, so "a&amp;b" becomes "a&b". An unsupported charset name yields "".
     */
    public static String decodeCString(byte[] data, String charsetName) {
        if (data == null) {
            return "";
        }
        // The scan stops at the first zero byte, so {0x61,0x62,0,0x63} gives len 2 and only "ab"
        // is decoded.
        int len = 0;
        for (; len < data.length; len++) {
            if (data[len] == '\0') {
                break;
            }
        }
        String decodeString = "";
        try {
            decodeString = new String(data, 0, len, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return unescapeHtml(decodeString);
    }

    /**
     * Same result as decodeUtf8, decodeUtf8Text, bytesToString and decode: UTF-8, cut at the first
     * NUL, entities resolved.
     */
    public static String decodeText(byte[] data) {
        return decodeUtf8Text(data);
    }

    public static String decodeUtf8(byte[] data) {
        return decodeCString(data, "UTF-8");
    }

    /**
     * URLEncoder uses form encoding, so a space becomes "+".
     */
    public static String urlEncode(String value) {
        String encoderString = null;
        try {
            encoderString = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoderString;
    }

    /**
     * unescapeHtml3 resolves only the HTML 3.2 entity set.
     */
    public static String unescapeHtml(String data) {
        return StringEscapeUtils.unescapeHtml3(data);
    }

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        // Two lowercase hex digits per byte across the whole array.
        return hexEncode(buf, 0, buf.length);
    }

    /**
     * Reads bytes from offset to offset+length-1, so that range must lie inside data.
     */
    public static String hexEncode(byte[] data, int offset, int length) {
        String hex = "";
        if (data == null) {
            return "";
        }

        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff" rather than
            // "ffffffff".
            String s = Integer.toHexString(data[i + offset] & 0xFF);
            // Pads single digits, e.g. 0x0A gives "a" and then "0a", keeping two characters per
            // byte.
            if (s.length() == 1) {
                s = "0" + s;
            }
            hex = hex + s;
        }
        return hex;
    }

    /**
     * Only a Boolean or a nonzero Integer yields true; null, Integer 0 and any other type yield
     * false.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;        
        } else if (value instanceof Integer) {
            return (Integer) value != 0;
        }
        return false;
    }

    /**
     * Unsigned lowercase hex without padding, e.g. 255 gives "0xff" and -1 gives "0xffffffff".
     */
    public static String hexLiteral(int value) {
        return "0x" + Integer.toHexString(value);
    }

    public static String longHexLiteral(long value) {
        return "0x" + Long.toHexString(value);
    }

    /**
     * Text starting with lowercase "0x" is parsed as hex, other text as decimal; null, empty or
     * unparsable text prints the exception where one is thrown and gives 0.
     */
    public static int parseIntLiteral(String text) {
        int value = 0;
        try {
            if (text != null && text.length() > 2 && text.startsWith("0x")) {
                int len = text.length();
                // Keeps at most eight hex digits, e.g. "0x123456789" parses "12345678"; parseInt
                // with radix 16 rejects values above 0x7fffffff, so "0xffffffff" ends in the catch
                // and gives 0.
                value = Integer.parseInt(text.substring(2, len > 10 ? 10 : len), 16);
            } else if (text == null || text.isEmpty()) {
                return 0;
            } else if (text != null) {
                value = Integer.parseInt(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Like parseIntLiteral but without cutting the digits; "0x" alone or "0X..." is handed to the
     * decimal parse and ends as 0.
     */
    public static long parseLongLiteral(String text) {
        long value = 0L;
        try {
            if (text != null && text.length() > 2 && text.startsWith("0x")) {
                value = Long.parseLong(text.substring(2, text.length()), 16);
            } else if (text == null || text.isEmpty()) {
                return 0L;
            } else if (text != null) {
                value = Long.parseLong(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True whenever Long.parseLong accepts the text, so a leading sign passes while decimals,
     * spaces, null and out-of-range values do not.
     */
    public static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Decodes from offset up to the next NUL with the platform default charset and stores the
     * index just past that NUL in endPosOut[0], so a caller can read the next string from there;
     * with no NUL it returns "" and leaves endPosOut unchanged.
     */
    public static String readCString(byte[] data, int offset, int[] endPosOut) {
        for (int i = offset; i < data.length; i++) {
            if (data[i] == '\0') {
                String text = new String(data, offset, i - offset);
                endPosOut[0] = i + 1;
                return text;
            }
        }
        return "";
    }

    /**
     * For dim above 1, value is an array of arrays and each level recurses with dim-1 until dim is
     * 1. The tag is the element letter from the field's type name: 'B' bytes, 'I' ints, and any
     * other tag is treated as an object array whose elements are unpacked field by field. The
     * existing array lengths decide how many bytes are consumed; a null value consumes none.
     */
    public static int fillArray(char arrayTag, Object value, byte[] data,
                                int[] dataOffsetInOut, int dim) throws IOException {
        int retValue = 0;

        if (value == null) {
            return 0;
        }

        if (dim != 1) {
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                fillArray(arrayTag, array[i], data, dataOffsetInOut, dim - 1);
            }
            return 0;
        }

        switch (arrayTag) {
            case 'B': {
                byte[] bytes = (byte[]) value;
                // Throws if fewer than bytes.length bytes remain; the exception reaches the catch
                // in unpackFields.
                System.arraycopy(data, dataOffsetInOut[0], bytes, 0, bytes.length);
                dataOffsetInOut[0] += bytes.length;
                break;
            }
            case 'I': {
                int[] intVec = (int[]) value;
                for (int m = 0; m < intVec.length; m++) {
                    // readInt yields 0 when the four bytes run past data, yet the offset still
                    // advances by 4.
                    intVec[m] = ByteCodec.readInt(data, dataOffsetInOut[0]);
                    dataOffsetInOut[0] += 4;
                }
                break;
            }
            default:
                Object[] objectVec = (Object[]) value;
                for (int j = 0; j < objectVec.length; j++) {
                    unpackFields(objectVec[j], data, dataOffsetInOut);
                }
                break;
        }

        return retValue;
    }

    /**
     * Starts at offset 0; returns 0, or -1 if an exception stopped the walk, with fields read
     * before it already set.
     */
    public static int unpack(Object obj, byte[] data) {
        return unpackFields(obj, data, new int[] { 0 });
    }

    /**
     * Fields not starting with "st_" are skipped and take no bytes. Each primitive advances the
     * offset by its wire size: int and float 4, short 2, long 8, byte and boolean 1.
     */
    public static int unpackFields(Object obj, byte[] data, int[] dataOffsetInOut) {
        try {
            Field[] fields = getSortedFields(obj);
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                if ((name.startsWith("st_"))) {

                    String getName = name.substring(0, 1).toUpperCase() + name.substring(1);

                    // The type's string form, such as "class [[I" for int[][], is what the array
                    // branch below inspects.
                    String typeStr = fields[i].getGenericType().toString();
                    Type curType = fields[i].getGenericType();
                    // Integer.TYPE is int.class, so only primitive fields match; a boxed Integer
                    // field reaches the nested-object branch.
                    if (curType == Integer.TYPE) {
                        fields[i].setInt(obj, ByteCodec.readInt(data, dataOffsetInOut[0]));
                        dataOffsetInOut[0] += 4;
                    } else if (curType == byte.class) {
                        fields[i].setByte(obj, data[dataOffsetInOut[0]]);
                        dataOffsetInOut[0] += 1;
                    } else if (curType == boolean.class) {
                        // Only the byte value 1 reads as true; any other value reads as false.
                        fields[i].setBoolean(obj, data[dataOffsetInOut[0]] == 1);
                        dataOffsetInOut[0] += 1;
                    } else if (curType == short.class) {
                        fields[i].setShort(obj, ByteCodec.readShort(data, dataOffsetInOut[0]));
                        dataOffsetInOut[0] += 2;
                    } else if (curType == Long.TYPE) {
                        fields[i].setLong(obj, ByteCodec.readLong(data, dataOffsetInOut[0]));
                        dataOffsetInOut[0] += 8;
                    } else if (curType == Float.TYPE) {
                        fields[i].setFloat(obj, ByteCodec.readFloat(data, dataOffsetInOut[0]));
                        dataOffsetInOut[0] += 4;
                    } else if (typeStr.startsWith("class [")) {
                        int dim = 1;
                        String tStr = typeStr.toString();
                        char ch = (char) 0x00;
                        for (int j = 7; j < tStr.length(); j++) {
                            ch = tStr.charAt(j);
                            if (ch != '[') {
                                break;
                            }
                            dim++;
                        }
                        fillArray(ch, fields[i].get(obj), data, dataOffsetInOut, dim);
                    } else {
                        // Any other type is unpacked as a nested object into its existing
                        // instance, sharing the running offset.
                        unpackFields(fields[i].get(obj), data, dataOffsetInOut);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A nested call's -1 is ignored by its caller, which goes on with its next field.
            return -1;
        }
        return 0;
    }

    /**
     * Objects are read back to back from one running offset; the result is 0 whatever happens
     * inside.
     */
    public static int unpackObjects(Object[] objs, byte[] data) {
        return unpackObjectsAt(objs, data, 0);
    }

    /**
     * i is the offset in data where the first object starts.
     */
    public static int unpackObjectsAt(Object[] objects, byte[] data, int i) {
        int[] dataOffsetInOut = new int[] { i };
        for (int j = 0; j < objects.length; j++) {
            unpackFields(objects[j], data, dataOffsetInOut);
        }
        return 0;
    }

    /**
     * Uses getClass().getFields(), so only public fields, inherited ones included, take part. A
     * selection sort orders them by String.compareTo: each pass picks the lowest name not yet
     * flagged in retFlags, so uppercase names precede lowercase and "st_b" precedes "st_c". A
     * class with no public fields yields null, which makes the callers' loops throw into their
     * catch blocks.
     */
    public static Field[] getSortedFields(Object obj) {
        Field[] allFields = obj.getClass().getFields();
        if (allFields != null && allFields.length > 0) {
            Field[] retFields;
            retFields = new Field[allFields.length];
            int[] retFlags = new int[allFields.length];
            for (int i = 0; i < allFields.length; i++) {
                retFlags[i] = -1;
            }
            int i = 0;
            int j = 0;
            int minIndex = 0;
            for (i = 0; i < allFields.length; i++) {
                for (j = 0; j < allFields.length; j++) {
                    // Starts from the first field not yet chosen so the comparison below has a
                    // valid candidate.
                    if (retFlags[j] == -1) {
                        minIndex = j;
                        break;
                    }
                }
                String name = allFields[minIndex].getName();
                for (j = 0; j < allFields.length; j++) {
                    if (retFlags[j] != -1) {
                        continue;
                    }
                    String name1 = allFields[j].getName();
                    if ((name1.compareTo(name) < 0)) {
                        name = name1;
                        minIndex = j;
                    }
                }
                // Flagging the pick keeps later passes from choosing it again.
                retFlags[minIndex] = 1;
                retFields[i] = allFields[minIndex];
            }
            return retFields;
        } else {
            return null;
        }
    }

    /**
     * Writes arrays in the same order and with the same tags fillArray reads, recursing per level
     * while dim is above 1; object elements go through writeFields.
     */
    public static int writeArray(char arrayTag, Object value, ByteArrayOutputStream out, int dim)
            throws IOException {
        int retValue = 0;

        if (dim != 1) {
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                writeArray(arrayTag, array[i], out, dim - 1);
            }

        } else {
            switch (arrayTag) {
                case 'B':
                    byte[] byteVec = (byte[]) value;
                    out.write(byteVec);
                    break;
                case 'I':
                    int[] intVec = (int[]) value;
                    for (int m = 0; m < intVec.length; m++) {
                        // Each int becomes four bytes, least significant first.
                        out.write(ByteCodec.intToBytes(intVec[m]));
                    }
                    break;
                default:
                    Object[] objectVec = (Object[]) value;
                    for (int j = 0; j < objectVec.length; j++) {
                        writeFields(objectVec[j], out);
                    }
                    break;
            }
        }

        return retValue;
    }

    /**
     * Uses the same field order and sizes as unpackFields, so unpacking pack's output into an
     * instance of the same class with equal array lengths restores the values.
     */
    public static int writeFields(Object obj, ByteArrayOutputStream out) {
        try {
            Field[] fields = getSortedFields(obj);
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                if ((name.startsWith("st_"))) {
                    String getName = name.substring(0, 1).toUpperCase() + name.substring(1);
                    String typeStr = fields[i].getGenericType().toString();
                    Type curType = fields[i].getGenericType();
                    if (curType == Integer.TYPE) {
                        out.write(ByteCodec.intToBytes(fields[i].getInt(obj)));
                    } else if (curType == byte.class) {
                        // ByteArrayOutputStream.write(int) keeps only the low eight bits.
                        out.write(fields[i].getByte(obj));
                    } else if (curType == boolean.class) {
                        // Writes 1 or 0, matching the reader, which treats only 1 as true.
                        out.write(fields[i].getBoolean(obj) ? (byte) 1 : (byte) 0);
                    } else if (curType == short.class) {
                        out.write(ByteCodec.shortToBytes(fields[i].getShort(obj)));
                    } else if (curType == Long.TYPE) {
                        out.write(ByteCodec.longToBytes(fields[i].getLong(obj)));
                    } else if (curType == Float.TYPE) {
                        // The float's IEEE-754 bits go out as a little-endian int, which readFloat
                        // turns back into a float.
                        out.write(ByteCodec.intToBytes(Float.floatToIntBits(fields[i].getFloat(obj))));
                    } else if (typeStr.startsWith("class [")) {
                        int dim = 1;
                        char ch = (char) 0x00;
                        String tStr = typeStr.toString();
                        for (int j = 7; j < tStr.length(); j++) {
                            ch = tStr.charAt(j);
                            if (ch != '[') {
                                break;
                            }
                            dim++;
                        }
                        writeArray(ch, fields[i].get(obj), out, dim);
                    } else {
                        writeFields(fields[i].get(obj), out);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Bytes written before the failure stay in out.
            return -1;
        }
        return 0;
    }

    /**
     * The return code of writeFields is dropped, so after an error the result holds only the bytes
     * written before it.
     */
    public static byte[] pack(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeFields(obj, out);
        return out.toByteArray();
    }

    /**
     * Output of each object is appended with no separator or length prefix.
     */
    public static byte[] packAll(Object[] obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < obj.length; i++) {
            writeFields(obj[i], out);
        }
        return out.toByteArray();
    }

    /**
     * Copies the UTF-8 bytes of value into data, cut to data's length and zero-filled after; a cut
     * can end inside a multi-byte character. Returns the number of bytes copied, 0 for null.
     */
    public static int copyStringTo(byte[] data, String value) {
        int retValue = 0;
        try {
            if (value != null) {
                retValue = copyBytes(data, value.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * E.g. a 4-byte data and value {1,2} give {1,2,0,0} and return 2; a null value zero-fills data
     * and returns 0. A value at least as long as data leaves no trailing zero.
     */
    public static int copyBytes(byte[] data, byte[] value) {
        int retValue = 0;
        if (data != null && value != null) {
            retValue = Math.min(data.length, value.length);
        }
        
        if (retValue > 0) {
            System.arraycopy(value, 0, data, 0, retValue);
        }

        if (data != null) {
            for (int i = retValue; i < data.length; i++) {
                data[i] = (byte) 0;
            }
        }
        return retValue;
    }

    /**
     * Adds to sizeInOut what writeArray would write for the same value, tag and dim.
     */
    public static int measureArray(char arrayTag, Object value, int[] sizeInOut, int dim)
            throws IOException {
        int retValue = 0;
        if (dim != 1) {
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                measureArray(arrayTag, array[i], sizeInOut, dim - 1);
            }

        } else {
            switch (arrayTag) {
                case 'B':
                    byte[] byteVec = (byte[]) value;
                    sizeInOut[0] += byteVec.length;
                    break;
                case 'I':
                    sizeInOut[0] += 4 * ((int[]) value).length;
                    break;
                default:
                    Object[] objectVec = (Object[]) value;
                    // An object array counts as its length times the size of its first element,
                    // e.g. three elements of 6 bytes add 18.
                    int size = sizeOf(objectVec[0]);
                    sizeInOut[0] += objectVec.length * size;
                    break;
            }
        }

        return retValue;
    }

    /**
     * The byte count pack would produce for obj, e.g. 6 for a class whose only "st_" fields are an
     * int and a short.
     */
    public static int sizeOf(Object obj) {
        int[] sizeInOut = new int[] { 0 };
        measureFields(obj, sizeInOut);
        return sizeInOut[0];
    }

    /**
     * Applies the writeFields sizes, with float sharing the 4-byte int case; an exception is
     * printed and sizeInOut keeps what was added before it, and the return is 0 either way.
     */
    public static int measureFields(Object obj, int[] sizeInOut) {
        try {
            Field[] fields = getSortedFields(obj);
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                if ((name.startsWith("st_"))) {
                    String getName = name.substring(0, 1).toUpperCase() + name.substring(1);
                    String typeStr = fields[i].getGenericType().toString();
                    Type curType = fields[i].getGenericType();
                    if (curType == Integer.TYPE || curType == Float.TYPE) {
                        sizeInOut[0] += 4;
                    } else if (curType == byte.class || curType == boolean.class) {
                        sizeInOut[0]++;
                    } else if (curType == short.class) {
                        sizeInOut[0] += 2;
                    } else if (curType == Long.TYPE) {
                        sizeInOut[0] += 8;
                    } else if (typeStr.startsWith("class [")) {
                        int dim = 1;
                        char ch = (char) 0x00;
                        String tStr = typeStr.toString();
                        for (int j = 7; j < tStr.length(); j++) {
                            ch = tStr.charAt(j);
                            if (ch != '[') {
                                break;
                            }
                            dim++;
                        }
                        measureArray(ch, fields[i].get(obj), sizeInOut, dim);
                    } else {
                        measureFields(fields[i].get(obj), sizeInOut);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static byte[] encodeInt(int value) {
        return ByteCodec.intToBytes(value);
    }

    /**
     * Reads four little-endian bytes as IEEE-754 bits; a read past the end gives bits 0, that is
     * 0.0f.
     */
    public static float readFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(readInt(data, offset));
    }

    /**
     * Reads at most len bytes from offset, clipped to the array end and stopped at the first NUL,
     * decodes them as GB2312 and returns only the first line since readLine is used. When no bytes
     * are taken, readLine returns null, so the result is null rather than "".
     */
    public static String readGbString(byte[] data, int offset, int len) {
        if (data == null) {
            return "";
        }

        int readLen = len + offset;
        if ((data.length < readLen)) {
            readLen = data.length;
        }
        int realLen = 0;
        int i = offset;
        for (; i < readLen; i++) {
            if (data[i] == '\0') {
                break;
            }
            realLen++;
        }

        String contents = "";
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(data, offset, realLen);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gb2312"));
            contents = reader.readLine();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * Little-endian: the byte at offset is least significant, so {0x78,0x56,0x34,0x12} gives
     * 0x12345678. Null data or too few bytes give 0, just like a stored zero.
     */
    public static int readInt(byte[] data, int offset) {
        if (data != null && offset >= 0 && (offset + 4 <= data.length)) {
            int[] arr;
            arr = new int[4];
            for (int i = 0; i < 4; i++) {
                // Adding 256 maps -128..-1 to 128..255, so each entry is an unsigned byte before
                // shifting.
                arr[i] = (int) (data[i + offset] < 0 ? data[i + offset] + 256 : data[i + offset]);
            }

            return (arr[3] << 24) | (arr[2] << 16) | (arr[1] << 8) | arr[0];
        }
        return 0;
    }

    /**
     * Eight bytes, least significant first; 0 when they do not fit inside data.
     */
    public static long readLong(byte[] data, int offset) {
        if (data != null && offset >= 0 && (offset + 8 <= data.length)) {
            long[] arr;

            arr = new long[8];
            for (int i = 0; i < 8; i++) {
                // Each entry is 0..255 and stored as a long, so the shifts of 32 and above happen
                // in 64-bit arithmetic.
                arr[i] = (int) (data[i + offset] < 0 ? data[i + offset] + 256 : data[i + offset]);
            }

            return (arr[7] << 56) | (arr[6] << 48) | (arr[5] << 40) | (arr[4] << 32)
                    | (arr[3] << 24) | ((arr[2] << 16) | (arr[1] << 8) | arr[0]);
        }
        return 0L;
    }

    /**
     * Two bytes, least significant first, narrowed to short, so {0xFF,0xFF} gives -1.
     */
    public static short readShort(byte[] data, int offset) {
        if (data != null && offset >= 0 && (offset + 2 <= data.length)) {
            int[] arr;

            arr = new int[2];
            for (int i = 0; i < 2; i++) {
                arr[i] = (int) (data[i + offset] < 0 ? data[i + offset] + 256 : data[i + offset]);
            }

            return (short) (arr[1] << 8 | arr[0]);
        }
        return 0;
    }

    public static String decodeUtf8Text(byte[] data) {
        return decodeCString(data, "UTF-8");
    }

    /**
     * Inverse of readInt: 0x12345678 gives {0x78,0x56,0x34,0x12}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    public static byte[] longToBytes(long value) {
        byte[] src = new byte[8];
        src[7] = (byte) ((value >> 56) & 0xFF);
        src[6] = (byte) ((value >> 48) & 0xFF);
        src[5] = (byte) ((value >> 40) & 0xFF);
        src[4] = (byte) ((value >> 32) & 0xFF);
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Only the low 16 bits of value are kept, e.g. 0x12345 gives {0x45,0x23}.
     */
    public static byte[] shortToBytes(int value) {
        byte[] src = new byte[2];
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    public static String bytesToString(byte[] data) {
        return decodeUtf8Text(data);
    }

    public static String decode(byte[] data) {
        return decodeUtf8Text(data);
    }

    public static byte[] objToBytes(Object obj) {
        return pack(obj);
    }

    public static int setValue(byte[] data, String value) {
        return copyStringTo(data, value);
    }
}
