/*
 * MIDlet entry point: startApp creates a GameScreen bound to this MIDlet and makes it the current
 * display, while pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ToHeaven extends MIDlet {
	public Display	display;
	public GameScreen	canvas;
	
    public ToHeaven() {	
	}
		
	public void startApp() {
        display = Display.getDisplay(this);
        canvas = new GameScreen(this);
        display.setCurrent(canvas);      
    }
		
	public void pauseApp() {
	}
	
	public void onUpdate(){
	}
		
	public void destroyApp(boolean unconditional) {
	}
		
}
