package stand_in;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The pictures the stand-in hands out, drawn with java.awt in headless mode and no font: captcha
 * codes and ad banners.
 */
final class Pictures {
    /**
     * Seven-segment digits, bit 0..6 = top, upper right, lower right, bottom, lower left, upper
     * left, middle; SEGMENT_LINES holds each segment's line in a 16 x 32 cell.
     */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENT_LINES = {
            {0, 0, 16, 0}, {16, 0, 16, 16}, {16, 16, 16, 32}, {0, 32, 16, 32},
            {0, 16, 0, 32}, {0, 0, 0, 16}, {0, 16, 16, 16}};

    /**
     * The code's digits, slanted, each raised or lowered a little and in its own dark colour, over
     * random light lines: a new picture on every call.
     */
    static byte[] captcha(String code) {
        BufferedImage image = new BufferedImage(40 + 30 * code.length(), 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random();
        g.setColor(new Color(0xF4F1E8));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int k = 0; k < 10; k++) {
            g.setColor(new Color(150 + random.nextInt(100), 150 + random.nextInt(100), 150 + random.nextInt(100)));
            g.drawLine(random.nextInt(image.getWidth()), random.nextInt(56), random.nextInt(image.getWidth()), random.nextInt(56));
        }
        g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int k = 0; k < code.length(); k++) {
            int x = 24 + 30 * k, y = 8 + random.nextInt(10);
            g.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[code.charAt(k) - '0'] >> s & 1) == 0) continue;
                int[] l = SEGMENT_LINES[s];
                g.drawLine(x + l[0] - l[1] / 4, y + l[1], x + l[2] - l[3] / 4, y + l[3]);
            }
        }
        g.dispose();
        return encode(image, "png");
    }

    /**
     * A banner of coloured blocks that the file name alone decides; "x.gif" gives a GIF, any other
     * name a PNG.
     */
    static byte[] banner(String fileName) {
        BufferedImage image = new BufferedImage(640, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random(fileName.hashCode());
        g.setColor(new Color(random.nextInt(0x1000000)));
        g.fillRect(0, 0, 640, 120);
        for (int k = 0; k < 5; k++) {
            g.setColor(new Color(random.nextInt(0x1000000)));
            g.fillRoundRect(20 + 124 * k, 20, 104, 80, 24, 24);
        }
        g.dispose();
        return encode(image, fileName.endsWith(".gif") ? "gif" : "png");
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
