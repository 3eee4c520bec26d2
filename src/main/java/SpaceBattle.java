import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it creates the one BattleCanvas and shows it.
 */
public class SpaceBattle extends MIDlet
{
	BattleCanvas canvas;

	protected void startApp()
	{
		// startApp runs again after a pause; the game is created only once.
		if (canvas == null)
		{
			canvas = new BattleCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	//ends the game loop, then the MIDlet
	public void exitGame()
	{
		canvas.setState(BattleCanvas.STATE_STOPPED, BattleCanvas.state);
		destroyApp(true);
		notifyDestroyed();
	}
}
