/*
 * Shows the drifting vector grid panel as this applet's whole content pane.
 */
import javax.swing.JApplet;

public class VectorDriftApplet extends JApplet {

    public void init() {
        setContentPane( new VectorDrift() );
    }
    
} // end class VectorDriftApplet
