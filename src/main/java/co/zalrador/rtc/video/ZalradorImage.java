/*
 * Mutable holder for an image url with its x, y position and width, height size.
 */
package co.zalrador.rtc.video;

public class ZalradorImage {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
}
