import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real SpaceBattle in MicroEmulator's headless runner, in this JVM, and drives it the
 * way a player does. Every wait has a bound; the game thread runs on its own.
 */
public abstract class Harness
{
	static SpaceBattle game;
	static BattleCanvas canvas;

	//stops a running game through its own exit, then starts a new one
	static void launch() throws Exception
	{
		if (game != null && BattleCanvas.state != BattleCanvas.STATE_STOPPED)
		{
			game.exitGame();
			canvas.gameThread.join(5000);
		}
		Headless.main(new String[] {"--appclassloader", "system", "SpaceBattle"});
		game = (SpaceBattle) MIDletBridge.getCurrentMIDlet();
		canvas = game.canvas;
	}

	@Before
	public void atMainMenu() throws Exception
	{
		if (game == null || BattleCanvas.state == BattleCanvas.STATE_STOPPED || !canvas.gameThread.isAlive())
		{
			launch();
		}
		canvas.keyReleased(-5);
		canvas.keyReleased(0);
		canvas.setState(BattleCanvas.STATE_MAIN_MENU, BattleCanvas.state);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + " (state " + BattleCanvas.state + ")");
			}
			Thread.sleep(2);
		}
	}

	//n ticks of play
	static void ticks(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			int before = canvas.spikeCycle;
			waitFor("a tick of play", () -> canvas.spikeCycle != before);
		}
	}

	static Displayable current()
	{
		return Display.getDisplay(game).getCurrent();
	}

	static void select(List menu, int index)
	{
		menu.setSelectedIndex(index, true);
		canvas.commandAction(canvas.selectCommand, menu);
	}

	static void command(Command c)
	{
		canvas.commandAction(c, current());
	}

	//the commands a screen shows on its soft buttons
	static Vector commands(Displayable d) throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	static String stored(String store, int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			return new String(rs.getRecord(id));
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	static void newGame() throws Exception
	{
		select(canvas.mainMenu, 0);
		waitFor("play", () -> BattleCanvas.state == BattleCanvas.STATE_PLAY);
	}

	//the in-game menu holds the game thread still
	static void pause() throws Exception
	{
		canvas.keyPressed(-6);
		waitFor("the game menu", () -> BattleCanvas.state == BattleCanvas.STATE_GAME_MENU_WAIT);
	}

	static void resume()
	{
		select(canvas.gameMenu, 0);
	}

	//the hero stands 8 px into the tile, the map unscrolled
	static void place(int row, int col)
	{
		canvas.scrollX = 0;
		canvas.scrollY = 0;
		canvas.pixelX = col * BattleCanvas.tileWidth + 8;
		canvas.pixelY = row * BattleCanvas.tileHeight;
		canvas.falling = false;
	}

	static int[][] map()
	{
		return canvas.map.layers[BattleCanvas.levelIndex];
	}
}
