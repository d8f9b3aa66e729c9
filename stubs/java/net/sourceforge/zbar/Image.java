// Stand-in for the ZBar Android SDK's Image (JNI library not served by any registry): holds a frame;
// convert("Y800") keeps its luminance plane, the first width*height bytes of an NV21 or Y800 frame.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    private final String format;
    byte[] data;

    public Image(int width, int height, String fourcc) {
        this.width = width;
        this.height = height;
        this.format = fourcc;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Image convert(String fourcc) {
        // Only NV21 or Y800 to Y800 works here; the real ZBar convert handles many more formats.
        if (!"Y800".equals(fourcc) || !("NV21".equals(format) || "Y800".equals(format))) {
            throw new UnsupportedOperationException(format + " to " + fourcc);
        }
        Image y800 = new Image(width, height, fourcc);
        y800.data = new byte[width * height];
        System.arraycopy(data, 0, y800.data, 0, y800.data.length);
        return y800;
    }
}
