/*
 * Tests the VectorDrift panel, a 600 by 460 grid of 30 columns by 23 rows of 20-pixel cells with a
 * line from each cell's centre, mostly by painting it into an off-screen image and reading pixels.
 * Each test builds its panel on the event thread, feeds it synthetic mouse events and stands in
 * for the timer by calling its action handler directly. Black counts as background and any other
 * colour as a drawn line, so direction checks ignore hue. The first test instead reads the frame
 * back from the screen with Robot.
 */
import static javax.swing.SwingUtilities.invokeAndWait;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Test;

/** One test a job, on a display: drives the panel as the program joins it. */
public class VectorDriftTest {

    /**
     * Background colour; every pixel check compares against it.
     */
    private static final int BLACK = Color.BLACK.getRGB();

    @Test
    public void mainOpensTheGridInAFrame() throws Exception {
        // The first frame the JVM knows of is taken to be the one main opened, so no other frame
        // may exist before this runs.
        invokeAndWait(() -> VectorDrift.main(new String[0]));
        JFrame frame = (JFrame) Frame.getFrames()[0];
        try {
            invokeAndWait(() -> {
                assertFalse(frame.isResizable());
                // The content pane is the panel itself: 30 cells of 20 px across and 23 down.
                assertEquals(new Dimension(600,460), ((VectorDrift) frame.getContentPane()).getSize());
            });
            // Read off the screen: with no window manager the toolkit
            // may report (0,0) for a window that stands at (100,100).
            Robot robot = new Robot();
            // Drains the event queue, then waits a little more so the window is drawn before
            // capture.
            robot.waitForIdle();
            robot.delay(500);
            assertVectorsFromCentres(robot.createScreenCapture(new Rectangle(100,100,600,460)));
        } finally {
            frame.dispose();  // closing it would exit the JVM
        }
    }

    @Test
    public void tickTurnsTheVectorsAndMovesTheHue() throws Exception {
        VectorDrift drift = panel();
        invokeAndWait(() -> {
            BufferedImage before = paint(drift);
            tick(drift);
            BufferedImage after = paint(drift);
            // Compares line positions only, since the hue also changes and would make the images
            // differ anyway.
            assertFalse(Arrays.equals(lines(before), lines(after)));
            // (10,10) is the centre of the top-left cell; one tick moves its hue from 0 to 0.002
            // at full saturation and brightness.
            assertEquals(Color.getHSBColor(0,1,1).getRGB(), before.getRGB(10,10));
            assertEquals(Color.getHSBColor(0.002f,1,1).getRGB(), after.getRGB(10,10));
        });
    }

    @Test
    public void mouseMovePointsEveryVectorAtTheMouse() throws Exception {
        VectorDrift drift = panel();
        invokeAndWait(() -> {
            // Mouse at the panel's middle, which is no cell centre because centres lie at 10 mod
            // 20.
            dispatch(drift, MouseEvent.MOUSE_MOVED, 0, 300, 230);
            assertPointsAt(paint(drift), 300, 230);
        });
    }

    @Test
    public void dragPointsTheVectorsAndHoldsThemTwoSeconds() throws Exception {
        VectorDrift drift = panel();
        // One-slot array, so both lambdas can share the held pixels across two invokeAndWait
        // calls.
        int[][] held = new int[1][];
        invokeAndWait(() -> {
            dispatch(drift, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 123, 45);
            BufferedImage dragged = paint(drift);
            assertPointsAt(dragged, 123, 45);
            held[0] = pixels(dragged);
            tick(drift);
            // Compares full colour, so during the hold neither the lines nor the hue change on a
            // tick.
            assertArrayEquals(held[0], pixels(paint(drift)));
        });
        // Sleeps off the event thread just past the two-second hold; the next tick must change the
        // image again.
        Thread.sleep(2100);
        invokeAndWait(() -> {
            tick(drift);
            assertFalse(Arrays.equals(held[0], pixels(paint(drift))));
        });
    }

    @Test
    public void shiftClickTogglesShortVectors() throws Exception {
        VectorDrift drift = panel();
        invokeAndWait(() -> {
            // Row 11 points left along its line: from (310,230) to x = 270, short to 294.
            dispatch(drift, MouseEvent.MOUSE_MOVED, 0, 0, 230);
            BufferedImage longer = paint(drift);
            dispatch(drift, MouseEvent.MOUSE_PRESSED, InputEvent.SHIFT_DOWN_MASK, 0, 230);
            BufferedImage shorter = paint(drift);
            assertNotEquals(BLACK, longer.getRGB(292,230));
            assertNotEquals(BLACK, shorter.getRGB(295,230));
            assertEquals(BLACK, shorter.getRGB(292,230));
            // A press without shift leaves the length as it was.
            dispatch(drift, MouseEvent.MOUSE_PRESSED, 0, 0, 230);
            assertArrayEquals(pixels(shorter), pixels(paint(drift)));
            dispatch(drift, MouseEvent.MOUSE_PRESSED, InputEvent.SHIFT_DOWN_MASK, 0, 230);
            assertArrayEquals(pixels(longer), pixels(paint(drift)));
        });
    }

    @Test
    public void appletShowsThePanel() throws Exception {
        invokeAndWait(() -> {
            VectorDriftApplet applet = new VectorDriftApplet();
            // The panel only exists once init has run; it is sized by hand because the applet is
            // never shown.
            applet.init();
            VectorDrift drift = (VectorDrift) applet.getContentPane();
            drift.setSize(600,460);
            assertVectorsFromCentres(paint(drift));
        });
    }

    private static VectorDrift panel() throws Exception {
        // Holder to carry the panel out of the event-thread lambda.
        VectorDrift[] drift = new VectorDrift[1];
        invokeAndWait(() -> {
            drift[0] = new VectorDrift();
            drift[0].setSize(600,460);
        });
        return drift[0];
    }

    /** What the Timer does on each tick. */
    private static void tick(VectorDrift drift) {
        ((ActionListener) drift.getMouseListeners()[0]).actionPerformed(null);
    }

    private static void dispatch(Component c, int id, int modifiers, int x, int y) {
        // Click count 1, no popup trigger; dispatchEvent hands the event to the panel's listeners
        // before returning.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
    }

    private static BufferedImage paint(Component c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        return image;
    }

    private static int[] pixels(BufferedImage image) {
        // Row-major copy of every pixel with the image width as scan width.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** Where lines are drawn, whatever their colour. */
    private static int[] lines(BufferedImage image) {
        // 1 marks a lit pixel, 0 a black one.
        return Arrays.stream(pixels(image)).map(rgb -> rgb == BLACK ? 0 : 1).toArray();
    }

    /** Mostly black, with a line from each cell's centre. */
    private static void assertVectorsFromCentres(BufferedImage image) {
        // Fewer than half of the 276,000 pixels may be lit.
        assertTrue(Arrays.stream(lines(image)).sum() < 600 * 460 / 2);
        // The centre of each cell, (20*col+10, 20*row+10), must be lit.
        for (int row = 0; row < 23; row++)
            for (int col = 0; col < 30; col++)
                assertNotEquals(BLACK, image.getRGB(20*col + 10, 20*row + 10));
    }

    /** Each vector passes, give or take a pixel, 10 px from its centre towards (x,y). */
    private static void assertPointsAt(BufferedImage image, int x, int y) {
        for (int row = 0; row < 23; row++)
            for (int col = 0; col < 30; col++) {
                int cx = 20*col + 10;
                int cy = 20*row + 10;
                double r = Math.hypot(x - cx, y - cy);
                // Point 10 px along the unit direction to (x,y). For cell (0,0) and target
                // (300,230): r = 364.0, px = 10 + 7.97 rounds to 18, py = 10 + 6.04 rounds to 16.
                int px = (int)Math.round(cx + 10*(x - cx)/r);
                int py = (int)Math.round(cy + 10*(y - cy)/r);
                boolean lit = false;
                // Accepts any lit pixel in the 3 by 3 block, absorbing rounding in both the test
                // and the drawing.
                for (int dx = -1; dx <= 1; dx++)
                    for (int dy = -1; dy <= 1; dy++)
                        lit |= image.getRGB(px + dx, py + dy) != BLACK;
                assertTrue(lit);
            }
    }

}
