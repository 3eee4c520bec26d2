/*
 * Drives each job of the main menu and the in-game menu end to end, starting from the main menu
 * that Harness puts on screen before each test. A test picks an entry with select, sends a command
 * or a key, then polls with waitFor until BattleCanvas.state and the current Displayable show the
 * result, and reads fields, form items and record stores. select runs commandAction on the test
 * thread, so checks made straight after it see only that call's work, while later changes made by
 * the game thread are awaited. The game is shared by all tests through static fields, and the exit
 * test stops it so the next test launches a new one.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * One test for each job in the game's list, driven through menus, commands and keys.
 */
public class JobsTest extends Harness
{
	//a form state, once its form is on the screen
	static void waitForForm(byte state) throws Exception
	{
		// Both conditions are checked so that later reads of form items see the form shown for
		// this state.
		waitFor("form state " + state, () -> BattleCanvas.state == state && current() == canvas.form);
	}

	static StringItem item(int index)
	{
		// Throws ClassCastException if the item at that index is not a StringItem.
		return (StringItem) canvas.form.get(index);
	}

	@Test
	public void startUpShowsSplashThenLogosThenTheMainMenu() throws Exception
	{
		// launch ends any running game through exitGame first, so the whole start-up sequence is
		// watched from its beginning.
		launch();
		ArrayList<Byte> seen = new ArrayList<Byte>();
		waitFor("the main menu", () ->
		{
			byte s = BattleCanvas.state;
			// state is static, so just after launch it can still hold the STOPPED value set by the
			// previous game's exit; repeats are dropped, so each state is recorded once per
			// stretch seen by the 2 ms polling.
			if (s != BattleCanvas.STATE_STOPPED && (seen.isEmpty() || seen.get(seen.size() - 1) != s))
			{
				seen.add(s);
			}
			return s == BattleCanvas.STATE_MAIN_MENU && current() == canvas.mainMenu;
		});
		assertEquals(Arrays.asList(BattleCanvas.STATE_SPLASH, BattleCanvas.STATE_LOGO, BattleCanvas.STATE_COMPANY_LOGO, BattleCanvas.STATE_MAIN_MENU), seen);
		// Six entries, which the tests reach by indices 0 to 5.
		assertEquals(6, canvas.mainMenu.size());
		assertTrue(commands(canvas.mainMenu).contains(canvas.selectCommand));
	}

	@Test
	public void newGameStartsLevelOneAndSavesIt() throws Exception
	{
		// Stores a nonzero level and score first, so the later checks for "0" show that a new game
		// overwrites records 1 and 2.
		BattleCanvas.levelIndex = 4;
		canvas.score = 300;
		canvas.saveSettings();
		select(canvas.mainMenu, 0);
		// Checked without waiting, because select ran the command on this thread.
		assertEquals(BattleCanvas.STATE_COUNTDOWN, BattleCanvas.state);
		assertEquals(0, BattleCanvas.levelIndex);
		assertEquals(3, canvas.lives);
		assertEquals(0, canvas.score);
		assertEquals("0", stored("settings", 1));
		assertEquals("0", stored("settings", 2));
		waitFor("play", () -> BattleCanvas.state == BattleCanvas.STATE_PLAY);
		assertSame(canvas, current());
	}

	@Test
	public void playWalksScrollsCollectsAndClimbs() throws Exception
	{
		newGame();
		waitFor("the hero to land", () -> canvas.currentRow() == 4 && !canvas.falling);
		canvas.keyPressed(-5);
		canvas.keyPressed(-4);
		waitFor("column 9", () -> canvas.currentCol() == 9);
		canvas.keyReleased(-4);
		assertEquals(1, canvas.ammo);
		assertEquals(-15, map()[4][1]);
		assertEquals(-3, map()[4][3]);
		assertTrue(canvas.scrollX > 0);
		canvas.keyPressed(-2);
		// A sum divisible by 30 puts the hero exactly on a row boundary, so this waits for him to
		// finish the climb down to row 8.
		waitFor("the foot of the ladder", () -> canvas.currentRow() == 8 && (canvas.pixelY + canvas.scrollY) % 30 == 0);
		assertFalse(canvas.hitPlayer);
	}

	@Test
	public void finishingALevelStartsAndSavesTheNext() throws Exception
	{
		newGame();
		// pause holds the game thread still, so the fields and map below can be written without it
		// running in between.
		pause();
		// the unit's walker waits to respawn, and never will once its unit burns
		((BattleCanvas.Walker) canvas.walkers.elementAt(0)).reset();
		// One bomb to lay on the unit tile at row 4, column 14.
		canvas.ammo = 1;
		place(4, 14);
		resume();
		canvas.keyPressed(-2);
		waitFor("the bomb", () -> map()[4][14] >= BattleCanvas.TILE_BURNING_BASE);
		canvas.keyReleased(-2);
		canvas.keyPressed(-4);
		waitFor("the fall to the floor", () -> canvas.currentRow() == 8 && !canvas.falling);
		canvas.keyReleased(-4);
		waitFor("the unit to burn out", () -> canvas.unitCount == 0);
		// Burning out the unit is worth 100.
		assertEquals(100, canvas.score);
		canvas.keyPressed(-3);
		waitFor("level 2", () -> BattleCanvas.levelIndex == 1 && BattleCanvas.state == BattleCanvas.STATE_COUNTDOWN);
		assertEquals(3, canvas.lives);
		// Record 1 of "settings" holds the level index and record 2 the score, both as decimal
		// text.
		assertEquals("1", stored("settings", 1));
		assertEquals("100", stored("settings", 2));
	}

	@Test
	public void gameMenuReturnsRestartsHelpsAndLeaves() throws Exception
	{
		newGame();
		pause();
		waitFor("the game menu", () -> current() == canvas.gameMenu);
		resume();
		assertEquals(BattleCanvas.STATE_PLAY, BattleCanvas.state);
		waitFor("the game", () -> current() == canvas);

		// A nonzero score shows that Restart, entry 1, sets it back to 0.
		canvas.score = 999;
		pause();
		select(canvas.gameMenu, 1);
		assertEquals(0, canvas.score);
		assertEquals(0, BattleCanvas.levelIndex);
		assertEquals(BattleCanvas.STATE_PLAY, BattleCanvas.state);

		pause();
		select(canvas.gameMenu, 2);
		waitForForm(BattleCanvas.STATE_STORY_WAIT);
		command(canvas.backCommand);
		waitFor("the game menu", () -> current() == canvas.gameMenu && BattleCanvas.state == BattleCanvas.STATE_GAME_MENU_WAIT);

		// The stored best is kept above the current score before entry 3 leaves the game.
		canvas.saveHighScore(5000);
		select(canvas.gameMenu, 3);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
	}

	@Test
	public void continueResumesTheSavedLevelAndScore() throws Exception
	{
		BattleCanvas.levelIndex = 3;
		canvas.score = 400;
		canvas.saveSettings();
		// The fields are cleared and lives dropped to 1, so the checks below show that Continue
		// reloads level and score from the store and gives three lives again.
		BattleCanvas.levelIndex = 0;
		canvas.score = 0;
		canvas.lives = 1;
		select(canvas.mainMenu, 1);
		assertEquals(BattleCanvas.STATE_COUNTDOWN, BattleCanvas.state);
		assertEquals(3, BattleCanvas.levelIndex);
		assertEquals(400, canvas.score);
		assertEquals(3, canvas.lives);
	}

	@Test
	public void theLastLifeEndsTheGameAndABetterScoreIsKept() throws Exception
	{
		canvas.saveHighScore(300);
		newGame();
		pause();
		// One life and a fire tile under the hero: the hit ends the game, and lives stay at 1
		// rather than dropping to 0.
		canvas.lives = 1;
		canvas.score = 700;
		place(4, 2);
		map()[4][2] = BattleCanvas.FIRE;
		resume();
		waitFor("game over", () -> BattleCanvas.state == BattleCanvas.STATE_GAME_OVER);
		assertEquals(1, canvas.lives);
		assertSame(canvas, current());
		waitForForm(BattleCanvas.STATE_HIGH_SCORES_WAIT);
		// 700 beats the stored 300, so it replaces record 1 of "highScore1".
		assertEquals("700", stored("highScore1", 1));
		assertEquals(GameStrings.highScores + ":700", item(0).getLabel());
	}

	@Test
	public void highScoresShowClearAndGoBack() throws Exception
	{
		canvas.saveHighScore(1234);
		select(canvas.mainMenu, 2);
		waitForForm(BattleCanvas.STATE_HIGH_SCORES_WAIT);
		assertEquals(GameStrings.highScores + ":1234", item(0).getLabel());
		command(canvas.clearCommand);
		// Clearing writes 0 to the store and rebuilds the form, so this waits until the label ends
		// in ":0".
		waitFor("the cleared score", () -> BattleCanvas.state == BattleCanvas.STATE_HIGH_SCORES_WAIT && current() == canvas.form && item(0).getLabel().endsWith(":0"));
		assertEquals("0", stored("highScore1", 1));
		command(canvas.backCommand);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
	}

	@Test
	public void helpShowsTheHelpTextAndGoesBack() throws Exception
	{
		select(canvas.mainMenu, 3);
		waitForForm(BattleCanvas.STATE_STORY_WAIT);
		assertEquals(GameStrings.helpText, item(0).getText());
		command(canvas.backCommand);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
	}

	@Test
	public void aboutShowsPublisherAndDeveloper() throws Exception
	{
		select(canvas.mainMenu, 4);
		waitForForm(BattleCanvas.STATE_ABOUT_WAIT);
		assertEquals(GameStrings.publisher, item(0).getText());
		// Only items 0 and 2 are checked.
		assertEquals(GameStrings.developer, item(2).getText());
		command(canvas.backCommand);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
	}

	@Test
	public void exitAsksThenNoGoesBackAndYesEndsTheGame() throws Exception
	{
		select(canvas.mainMenu, 5);
		waitForForm(BattleCanvas.STATE_EXIT_WAIT);
		assertTrue(commands(current()).contains(canvas.exitCommand));
		assertTrue(commands(current()).contains(canvas.noCommand));
		command(canvas.noCommand);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
		select(canvas.mainMenu, 5);
		waitForForm(BattleCanvas.STATE_EXIT_WAIT);
		command(canvas.exitCommand);
		// The exit command ends the game thread; Harness then launches a new game before the next
		// test, because state is STOPPED.
		canvas.gameThread.join(5000);
		assertFalse(canvas.gameThread.isAlive());
		assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
