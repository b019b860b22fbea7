import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Draws a grid of vectors, randomly changing direction over time.
 * (Interface features: move the mouse onto the
 * grid to set the directions; with the SHIFT key down, click to make
 * vectors longer/shorter.)
 * 
 * This program renders a grid of vectors. The display begins with
 * the vectors pointing in random directions. Gradually, the vectors
 * rotate and the color changes.  You can change the vectors
 * by moving the mouse over the grid.  The vectors will point toward the
 * mouse, and then start changing again. If you hold the shift key
 * as you click, then the length of vectors will change.
 */
public class VectorDrift extends JPanel {

    private static final int ROWS = 23;
    private static final int COLS = 30;

    private static final int PREFERRED_LENGTH = 20;
    private static final double SPEED_FACTOR = 0.1;
    private long lastDragTime;
    private float hue;
    private boolean shortVectors;
    private double[][] angle;
    private double[][] speed;
    
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setContentPane( new VectorDrift() );
        frame.pack();
        frame.setResizable(false);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLocation(100,100);
        frame.show();
    }
    

    /**
     * Handles mouse input and timer ticks for one VectorDrift.
     */
    private static class Listener 
               extends MouseAdapter
               implements ActionListener, MouseMotionListener {
        private final VectorDrift drift;
        private Listener(VectorDrift drift) {
            this.drift = drift;
        }
        public void mouseDragged(MouseEvent e) {
            mouseMoved(e);
            // Stamped after aiming so the timer holds this aim for two seconds; plain moves never
            // pause the drift.
            drift.lastDragTime = System.currentTimeMillis();
        }
        public void mouseMoved(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            double xspace = drift.getWidth() / (double)COLS;
            double yspace = drift.getHeight() / (double)ROWS;
            for (int row = 0; row < ROWS; row++)
                for (int col = 0; col < COLS; col++) {
                    // Screen y grows downward and paintComponent adds length*sin to y, so this
                    // angle aims each vector at the cursor.
                    drift.angle[col][row] = Math.atan2( y - (row + 0.5)*yspace,
                                                  x - (col + 0.5)*xspace );
                }
            drift.repaint();
        }
        public void mousePressed(MouseEvent e) {
            if (e.isShiftDown()) {
                drift.shortVectors = !drift.shortVectors;
                drift.repaint();
            }
        }
        public void actionPerformed(ActionEvent evt) {
            // Hold still for two seconds after the last drag.
            if (System.currentTimeMillis() < drift.lastDragTime + 2000)
                return;
            for (int row = 0; row < ROWS; row++)
                for (int col = 0; col < COLS; col++) {
                    drift.angle[col][row] += drift.speed[col][row];
                    if (Math.random() < 0.02)
                        drift.speed[col][row] = 2 * SPEED_FACTOR * Math.random() - SPEED_FACTOR;
                }
            // At 0.002 per 50 ms tick the hue cycles in about 25 seconds.
            drift.hue += 0.002f;
            if (drift.hue > 1)
                drift.hue = 0;
            drift.repaint();
        }
    }

    public VectorDrift() {
        setPreferredSize( new Dimension(PREFERRED_LENGTH*COLS,PREFERRED_LENGTH*ROWS) );
        setBackground(Color.BLACK);
        setForeground(Color.WHITE);
        Listener listener = new Listener(this);
        addMouseMotionListener(listener);
        addMouseListener(listener);
        // Indexed [col][row] everywhere; since COLS and ROWS differ, swapping the order goes out
        // of bounds.
        angle = new double[COLS][ROWS];
        speed = new double[COLS][ROWS];
        for (int i = 0; i < COLS; i++)
            for (int j = 0; j < ROWS; j++) {
                angle[i][j] = 2*Math.PI*Math.random();
                speed[i][j] = 2 * SPEED_FACTOR * Math.random() - SPEED_FACTOR;
            }
        // One listener serves timer and mouse; Swing delivers both on the event thread, so the
        // fields need no locking.
        Timer timer = new Timer(50, listener);
        timer.setInitialDelay(1500);
        timer.start();
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor( Color.getHSBColor(hue,1,1) );
        double xspace = getWidth() / (double)COLS;
        double yspace = getHeight() / (double)ROWS;
        // At the preferred 600x460 size both spacings are 20, giving 40-pixel vectors, or 16 when
        // short, so long vectors overlap neighbours.
        double length = 2 * Math.max(xspace,yspace);
        if (shortVectors)
            length *= 0.4;
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < COLS; col++) {
                double x = (col + 0.5) * xspace;
                double y = (row + 0.5) * yspace;
                g.drawLine( (int)x, (int)y, (int)(x+length*Math.cos(angle[col][row])), 
                       (int)(y+length*Math.sin(angle[col][row])) );
            }
    }

}
