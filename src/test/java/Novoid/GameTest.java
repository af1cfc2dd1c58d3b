/*
 * Starts the game once in MicroEmulator without a window, takes the running MIDlet and drives it
 * by calling the canvas's key methods from the test thread. Meanwhile the game's own thread runs
 * frames. The helpers poll game fields until the frame loop has taken each event, since nothing
 * signals it. Tests in a class share one game, so each one leaves it on the main menu or starts
 * from whatever state is there.
 */
package Novoid;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator without a window and plays it through its canvas. */
public class GameTest
{
 static Game game;

 @BeforeClass
 public static void start() throws Exception
 {
  Headless.main(new String[] { "--usesystemclassloader", "Novoid.Game" });
  game = (Game) MIDletBridge.getCurrentMIDlet();
  // menuRepaints becomes -1 when the splash ends and the main menu is shown.
  waitFor("the main menu", () -> game.menuRepaints == -1);
 }

 static void waitFor(String what, BooleanSupplier check) throws InterruptedException
 {
  // Polls every 10 ms and fails after 10 seconds.
  for (long end = System.currentTimeMillis() + 10000; !check.getAsBoolean(); Thread.sleep(10))
   {
    assertTrue("waited for " + what, System.currentTimeMillis() < end);
   }
 }

 static void press(int keyCode) throws InterruptedException
 {
  game.canvas.keyPressed(keyCode);
  // Waiting for the press to be consumed keeps the release from replacing it before handleInput
  // sees it.
  waitFor("key " + keyCode + " to be taken", () -> game.canvas.keyState == 0);
  game.canvas.keyReleased(keyCode);
  waitFor("key " + keyCode + " to be released", () -> game.canvas.keyState == 0);
 }

 /** Moves the selection down to the row with this action and selects it. */
 static void choose(int action) throws InterruptedException
 {
  // Fails once it has made as many moves as there are rows, because the selection wraps.
  for (int i = 0; game.menuItems[game.selectedItem][1] != action; i++)
   {
    assertTrue("no row for action " + action, i < game.menuItems.length);
    press(56);
   }
  press(53);
 }

 @Test
 public void startsOnTheMainMenu()
 {
  assertEquals(0, game.menuScreen);
  assertEquals(5, game.menuItems.length);
  assertEquals("PLAY ", game.menuLabels[0][0]);
  assertEquals(3, game.selectionState);
 }

 @Test
 public void menuMovesWrapsAndOpensTheTextScreens() throws Exception
 {
  choose(6);
  assertEquals(15, game.menuScreen);
  assertEquals(0, game.selectionState);
  // The text screen ignores the move.
  press(50);
  assertEquals(15, game.menuScreen);
  press(53);
  assertEquals(0, game.menuScreen);
  assertEquals(3, game.selectionState);
  assertEquals(0, game.selectedItem);
  // Moving up from the first row wraps to the last.
  press(50);
  assertEquals(4, game.selectedItem);
  press(56);
  assertEquals(0, game.selectedItem);
  choose(7);
  assertEquals(20, game.menuScreen);
  press(-6);
  assertEquals(0, game.menuScreen);
 }

 @Test
 public void musicSwitchesOffAndOn() throws Exception
 {
  assertEquals(0, game.canvas.currentSound);
  choose(10);
  assertEquals(0, game.musicOn);
  // Row 1 is the music row; its label index follows musicOn.
  assertEquals("MUSIC OFF ", game.menuLabels[1][game.menuItems[1][2]]);
  assertEquals(-1, game.canvas.currentSound);
  press(53);
  assertEquals(1, game.musicOn);
  assertEquals("MUSIC ON ", game.menuLabels[1][game.menuItems[1][2]]);
  assertEquals(0, game.canvas.currentSound);
 }
}
