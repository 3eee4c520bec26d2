/*
 * Checks single rules of the game by calling its methods directly on the test thread, such as
 * checkTile, handleKey, Walker.update, Shot.move, Turret.update and resetLevel. Most tests first
 * pause, which holds the game thread in the in-game menu so fields and map tiles can be set
 * without racing it. The few that resume play go back to waiting with waitFor or ticks.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the jobs rest on, checked with the game held still in its in-game menu.
 */
public class RulesTest extends Harness
{
	static BattleCanvas.Walker walker(int i)
	{
		return (BattleCanvas.Walker) canvas.walkers.elementAt(i);
	}

	static BattleCanvas.Shot shootUntilItEnds()
	{
		// The shot is made through the canvas as an inner-class instance and moved until it is
		// dead; the 60-move bound makes a shot that never ends fail the assertion instead of
		// looping.
		BattleCanvas.Shot shot = canvas.new Shot();
		for (int i = 0; i < 60 && !shot.dead; i++)
		{
			shot.move();
		}
		assertTrue(shot.dead);
		return shot;
	}

	@Test
	public void settingsRoundTripAndAnEqualScoreIsNoNewBest() throws Exception
	{
		// Runs for level 7, then 2; the next step gives -3 and stops the loop.
		for (int level = 7; level >= 2; level -= 5)
		{
			BattleCanvas.levelIndex = level;
			canvas.score = level * 100;
			canvas.saveSettings();
			BattleCanvas.levelIndex = 0;
			canvas.score = 0;
			canvas.loadSettings();
			assertEquals(level, BattleCanvas.levelIndex);
			assertEquals(level * 100, canvas.score);
		}
		canvas.saveHighScore(500);
		newGame();
		pause();
		canvas.score = 500;
		// Leaving with a score equal to the stored 500 ends at the main menu and leaves the record
		// as "500".
		select(canvas.gameMenu, 3);
		waitFor("the main menu", () -> current() == canvas.mainMenu);
		assertEquals("500", stored("highScore1", 1));
	}

	@Test
	public void hazardsCostALifeWhilePickupsAndTheDoorWaitTheirTurn() throws Exception
	{
		newGame();
		pause();
		place(4, 5);
		int[][] map = map();
		// tile, spikeCycle, whether it kills
		int[][] tiles = {{6, 21, 1}, {BattleCanvas.FIRE, 0, 1}, {42, 0, 1}, {50, 0, 1}, {1009, 0, 1},
			{6, 20, 0}, {-BattleCanvas.FIRE, 0, 0}, {41, 0, 0}, {1016, 0, 0}};
		for (int[] tile : tiles)
		{
			// Each row of the table places its tile under the hero with the given spikeCycle; tile
			// 6 kills at 21 but not at 20.
			map[4][5] = tile[0];
			canvas.spikeCycle = tile[1];
			canvas.hitPlayer = false;
			canvas.checkTile();
			assertEquals("tile " + tile[0], tile[2] == 1, canvas.hitPlayer);
		}
		// more than 12 px into a row, the hero meets the tile below him
		map[4][5] = BattleCanvas.FIRE;
		// 18 px into row 3 is past 12, so the fire at row 4 is the tile checked.
		canvas.pixelY = 3 * 30 + 18;
		canvas.checkTile();
		assertTrue(canvas.hitPlayer);
		place(4, 5);

		map[4][5] = BattleCanvas.TILE_BOMB;
		canvas.checkTile();
		// The second check finds the negated tile, so ammo stays at 1.
		canvas.checkTile();
		assertEquals(1, canvas.ammo);
		assertEquals(-BattleCanvas.TILE_BOMB, map[4][5]);
		map[4][5] = 3;
		canvas.checkTile();
		canvas.checkTile();
		assertEquals(25, canvas.score);

		map[4][5] = BattleCanvas.TILE_DOOR;
		// With units still on the map the door stays at frame 0; it starts opening only once
		// unitCount is 0.
		canvas.checkTile();
		assertEquals(0, canvas.doorFrame);
		canvas.unitCount = 0;
		canvas.checkTile();
		assertEquals(1, canvas.doorFrame);
	}

	@Test
	public void aBombNeedsAmmoAndItsUnitBurnsForAHundred() throws Exception
	{
		newGame();
		pause();
		place(4, 14);
		// With no ammo the key leaves the unit tile as it was.
		canvas.handleKey(-2);
		assertEquals(BattleCanvas.TILE_UNIT, map()[4][14]);
		canvas.ammo = 1;
		canvas.handleKey(-2);
		assertEquals(BattleCanvas.TILE_BURNING_BASE, map()[4][14]);
		assertEquals(0, canvas.ammo);
		// The burn moves on through walker 0's updates: 50 leave the unit counted, and the 51st
		// turns the tile to 1009, drops unitCount to 0 and scores 100.
		for (int i = 0; i < 50; i++)
		{
			walker(0).update();
		}
		assertEquals(1, canvas.unitCount);
		walker(0).update();
		assertEquals(1009, map()[4][14]);
		assertEquals(0, canvas.unitCount);
		assertEquals(100, canvas.score);
	}

	@Test
	public void shotsKillWalkersPutOutFireAndEndAtWallsAndEdges() throws Exception
	{
		newGame();
		pause();
		place(4, 9);
		BattleCanvas.Walker walker = walker(0);
		// Puts the walker in column 12, counting columns in 28 px steps, in the shot's path from
		// column 9.
		walker.pixelX = 12 * 28;
		shootUntilItEnds();
		assertTrue(walker.dead);
		assertEquals(50, canvas.score);

		map()[4][12] = BattleCanvas.FIRE;
		shootUntilItEnds();
		assertEquals(-BattleCanvas.FIRE, map()[4][12]);
		assertEquals(75, canvas.score);

		map()[4][12] = 1;
		// A tile of value 1 at column 12 stops the shot at column 11 and adds nothing to the
		// score.
		assertEquals(11, shootUntilItEnds().shotCol);
		assertEquals(75, canvas.score);

		place(4, 17);
		// Shots end at the map's edges: column 19 going right from column 17, column 0 going left
		// from column 2.
		assertEquals(19, shootUntilItEnds().shotCol);
		place(4, 2);
		canvas.moveDir = BattleCanvas.DIR_LEFT;
		assertEquals(0, shootUntilItEnds().shotCol);
	}

	@Test
	public void walkersAndTurretBulletsHitTheHero() throws Exception
	{
		newGame();
		pause();
		place(4, 6);
		walker(0).pixelX = 6 * 28;
		walker(0).update();
		assertTrue(canvas.hitPlayer);

		BattleCanvas.levelIndex = 2;
		// Level index 2 holds a turret; its bullets are given up to 200 updates to reach the hero
		// at row 8, column 15.
		canvas.resetLevel();
		place(8, 15);
		BattleCanvas.Turret turret = (BattleCanvas.Turret) canvas.turrets.elementAt(0);
		for (int i = 0; i < 200 && !canvas.hitPlayer; i++)
		{
			turret.update();
		}
		assertTrue(canvas.hitPlayer);
	}

	@Test
	public void theJetpackTogglesDrainsAndLands() throws Exception
	{
		newGame();
		pause();
		place(4, 5);
		map()[4][5] = 5;
		canvas.checkTile();
		assertEquals(1, canvas.powerMode);
		assertEquals(10, canvas.powerTimer);
		// KEY_NUM1 switches powerMode between 1 and 2; the third press leaves it at 2.
		canvas.handleKey(BattleCanvas.KEY_NUM1);
		assertEquals(2, canvas.powerMode);
		canvas.handleKey(BattleCanvas.KEY_NUM1);
		assertEquals(1, canvas.powerMode);
		canvas.handleKey(BattleCanvas.KEY_NUM1);
		canvas.powerTimer = 2;
		// With powerTick at 49, two ticks of play take powerTimer from 2 to 1, and the test then
		// waits for it to run out and powerMode to return to 0.
		canvas.powerTick = 49;
		resume();
		ticks(2);
		assertEquals(1, canvas.powerTimer);
		waitFor("the landing", () -> canvas.powerMode == 0);
		assertEquals(0, canvas.powerTimer);
	}

	@Test
	public void resetLevelRestoresTilesCountsWalkersAndPicksTheSheet() throws Exception
	{
		newGame();
		pause();
		place(4, 1);
		// Collects the bomb at row 4, column 1, so resetLevel is seen to restore the tile and take
		// the ammo away.
		canvas.checkTile();
		canvas.resetLevel();
		assertEquals(BattleCanvas.TILE_BOMB, map()[4][1]);
		assertEquals(0, canvas.ammo);
		assertTrue(Arrays.equals(canvas.rowOffsetsDefault, canvas.rowOffsetsA));

		BattleCanvas.levelIndex = 5;
		canvas.resetLevel();
		assertEquals(3, canvas.walkers.size());
		assertEquals(2, canvas.unitCount);
		assertEquals(BattleCanvas.TILE_UNIT, map()[8][10]);
		assertEquals(1, canvas.turrets.size());
		assertTrue(Arrays.equals(canvas.rowOffsetsAlt, canvas.rowOffsetsA));
		assertTrue(Arrays.equals(canvas.colOffsetsAlt, canvas.colOffsetsA));

		BattleCanvas.levelIndex = 6;
		canvas.resetLevel();
		assertTrue(Arrays.equals(canvas.colOffsetsAlt2, canvas.colOffsetsA));
	}

	@Test
	public void aHitWithLivesLeftCostsOneAndRestartsTheLevel() throws Exception
	{
		newGame();
		pause();
		canvas.ammo = 1;
		place(4, 2);
		map()[4][2] = BattleCanvas.FIRE;
		resume();
		waitFor("a life lost", () -> canvas.lives == 2 && !canvas.hitPlayer);
		pause();
		// After the restart the tile holds 0, its value from the level, and the ammo is gone.
		assertEquals(0, map()[4][2]);
		assertEquals(0, canvas.ammo);
		assertEquals(BattleCanvas.STATE_GAME_MENU_WAIT, BattleCanvas.state);
	}

	@Test
	public void finishingTheTenthLevelEndsTheGame() throws Exception
	{
		newGame();
		pause();
		BattleCanvas.levelIndex = 9;
		// Door frame 1 on level index 9, the tenth, ends the game instead of starting another
		// level.
		canvas.doorFrame = 1;
		resume();
		waitFor("game over", () -> BattleCanvas.state == BattleCanvas.STATE_GAME_OVER);
		assertEquals(9, BattleCanvas.levelIndex);
	}

	@Test
	public void everyLevelsWalkersStayInsideTheMap() throws Exception
	{
		newGame();
		pause();
		for (int level = 0; level < 10; level++)
		{
			BattleCanvas.levelIndex = level;
			canvas.resetLevel();
			assertEquals(0, map()[0][0]);
			// Runs 2000 updates of every walker on each level; an index outside the map would
			// throw and fail the test.
			for (int i = 0; i < 2000; i++)
			{
				for (int w = 0; w < canvas.walkers.size(); w++)
				{
					walker(w).update();
				}
			}
		}
	}
}
