/*
 * Converts bytes to and from Base64 text with the standard 64-character alphabet, which the static
 * initializer copies once into a byte lookup table. The String and whole-array overloads both go
 * through the offset/length encoder. That encoder packs each 3 input bytes into 4 characters, pads
 * the end with '=', and adds a newline after every 72 input bytes. decode undoes the 6-bit packing
 * four characters at a time, sizing its result from the text length minus the trailing padding.
 */
package hu.fenravo.velrolin.ui.util;

public class Base64 {

    static byte[] encodeData;
    static String charSet;

    static {
        charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        encodeData = new byte[64];
        for (int x = 0; x < 64; x++) {
            encodeData[x] = (byte) charSet.charAt(x);
        }
    }

    private Base64() {}

    static public String encode(String dec) {
        return encode(dec.getBytes());
    }

    static public String encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    static public String encode(byte[] data, int off, int len) {
        // Holds 4 characters per started group of 3 bytes plus one newline per 72 input bytes; for
        // len=3 that is 2*0+4... (5/3)*4+0 = 4.
        byte[] out = new byte[(len + 2) / 3 * 4 + len / 72];
        int phase = 0;
        int b1 = 0;
        int ioff = 0;
        int outIndex = 0;
        int lineBytes = 0;

        for (ioff = off; ioff < off + len; ioff++) {
            int v = data[ioff];
            // Each case masks after shifting, so negative (sign-extended) bytes still yield a
            // 6-bit index; "Man" (77,97,110) gives indexes 19,22,5,46, which is "TWFu".
            phase = (phase + 1) % 3;
            switch (phase) {
                case 1:
                    out[outIndex++] = encodeData[(v >> 2) & 0x3f];
                    break;
                case 2:
                    out[outIndex++] = encodeData[(b1 << 4) & 0x30 | (v >> 4) & 0xf];
                    break;
                case 0:
                    out[outIndex++] = encodeData[(b1 << 2) & 0x3c | (v >> 6) & 0x3];
                    out[outIndex++] = encodeData[v & 0x3f];
                    break;
            }
            b1 = v;
            lineBytes++;
            // Counts input bytes, not output characters, so the break falls after every 96 output
            // characters.
            if (lineBytes >= 72) {
                out[outIndex++] = (byte) '\n';
                lineBytes = 0;
            }
        }
        // Phase 1 means one byte was left over and gets "=="; phase 2 means two bytes were left
        // over and get "=".
        switch (phase) {
            case 0: break;
            case 2:
                out[outIndex++] = encodeData[(b1 << 2) & 0x3c];
                out[outIndex++] = (byte) '=';
                break;
            case 1:
                out[outIndex++] = encodeData[(b1 << 4) & 0x30];
                out[outIndex++] = (byte) '=';
                out[outIndex++] = (byte) '=';
                break;
            default:break;
        }
        return new String(out);

    }

    static public byte[] decode(String s) {

        int endCount = 0;
        if (s.endsWith("=")) {
            endCount++;
        }
        if (s.endsWith("==")) {
            endCount++;
        }
        // For "TWE=" this is 4/4*3 - 1 = 2 bytes.
        int len = (s.length() + 3) / 4 * 3 - endCount;

        byte[] array = new byte[len];
        int index = 0;

        int x = 0;

        try {
            for (; x < s.length(); x++) {
                char c = s.charAt(x);
                int d = charSet.indexOf(c);
                // Any character outside the alphabet, such as '=' or a newline, ends decoding and
                // returns the array as filled so far.
                if (d == -1) {
                    return array;
                }
                switch (x % 4) {
                    case 0:
                        array[index] = (byte) (d << 2);
                        break;
                    case 1:
                        array[index++] |= (d >> 4) & 0x3;
                        array[index] = (byte) (d << 4);
                        break;
                    case 2:
                        array[index++] |= (d >> 2) & 0xf;
                        array[index] = (byte) (d << 6);
                        break;
                    case 3:
                        array[index++] |= (d & 0x3f);
                        break;
                }
            }

            return array;
        } catch (ArrayIndexOutOfBoundsException e) {
            return array;
        }
    }

}
