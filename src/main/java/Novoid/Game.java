package Novoid;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it starts the canvas, runs the frame loop, holds the menu model the canvas draws
 * and the rules of play.
 */
public class Game extends MIDlet implements Runnable
{
  final int frameTime = 60, splashFrames = 33;
  GameCanvas canvas;
  boolean running;
  int frame;

  // Board size in pixels, set by canvas.initGameImages
  int charOffsets, boardRows;
  // -1 repaints every frame, N > 0 that many more frames, 0 not at all
  int gameRepaints, menuRepaints;
  int menuScreen, musicOn = 1, vibration = 1;

  // The published menu: menuItems[i] = {col, action, labelIndex}, action -1 for text rows
  String[][] menuLabels;
  int[][] menuItems;
  boolean menuVisible;
  int selectedItem, selectionState;
  Vector rowLabels = new Vector(), rowItems = new Vector();

  int level, lives;
  boolean nextLevelAvailable;
  byte[] bricks = new byte[240];
  int[][] balls = new int[3][], explosions = new int[8][], fallingItems = new int[4][], lasers = new int[3][];
  int paddleX, paddleWidth, paddleFrame;
  boolean paddleExtended;

 public void startApp()
 {
  if (canvas == null)
   {
    canvas = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(canvas);
    running = true;
    new Thread(this).start();
   }
 }

 public void pauseApp()
 {
 }

 public void destroyApp(boolean unconditional)
 {
  running = false;
 }

 public void run()
 {
  while (running)
   {
    long start = System.currentTimeMillis();
    if (++frame == splashFrames)
     {
      canvas.initGameImages();
      canvas.loadSounds();
      showMenu(0);
      canvas.playSound(0, 1);
     }
    if (frame > splashFrames)
     {
      handleInput();
     }
    canvas.firstPaint = true;
    canvas.repaint();
    canvas.serviceRepaints();
    long wait = frameTime - (System.currentTimeMillis() - start);
    try
     {
      Thread.sleep(wait > 0 ? wait : 1);
     }
    catch (InterruptedException e)
     {
     }
   }
 }

 /**
  * A key that went down is mapped and acted on once; the directions it set stay until it is
  * released, so a held key keeps moving the paddle.
  */
 void handleInput()
 {
  if (canvas.keyState == 1)
   {
    canvas.dirX = 0;
    canvas.dirY = 0;
    canvas.lastDigit = 0;
    canvas.mapKeyToDirection();
    if (menuRepaints != 0)
     {
      menuKey();
     }
    canvas.keyState = 0;
   }
  else if (canvas.keyState == 2)
   {
    canvas.dirX = 0;
    canvas.dirY = 0;
    canvas.keyState = 0;
   }
 }

 void menuKey()
 {
  if (selectionState != 3)
   {
    if (canvas.lastDigit == 5 || canvas.lastDigit == -6)
     {
      showMenu(0);
     }
   }
  else if (canvas.dirY != 0)
   {
    do
     {
      selectedItem = (selectedItem + canvas.dirY + menuItems.length) % menuItems.length;
     }
    while (menuItems[selectedItem][1] < 0);
   }
  else if (canvas.lastDigit == 5)
   {
    doAction(menuItems[selectedItem][1]);
   }
 }

 void doAction(int action)
 {
  switch (action)
   {
    case 6:
     showMenu(15);
    break;
    case 7:
     showMenu(20);
    break;
    case 9:
     canvas.stopSound();
     destroyApp(true);
     notifyDestroyed();
    break;
    case 10:
     musicOn = 1 - musicOn;
     menuItems[selectedItem][2] = musicOn;
     if (musicOn != 0)
      {
       canvas.playSound(0, 1);
      }
     else
      {
       canvas.stopSound();
      }
   }
 }

 void showMenu(int screen)
 {
  menuScreen = screen;
  canvas.layoutMenu();
  menuRepaints = -1;
  gameRepaints = 0;
 }

 public void clearMenu()
 {
  rowLabels.removeAllElements();
  rowItems.removeAllElements();
 }

 public void addMenuItem(int col, String label, int action)
 {
  addMenuOption(col, new String[] { label }, action, 0);
 }

 public void addMenuOption(int col, String[] labels, int action, int index)
 {
  rowLabels.addElement(labels);
  rowItems.addElement(new int[] { col, action, index });
 }

 public void addText(int col, String text)
 {
  addMenuOption(col, new String[] { text }, -1, 0);
 }

 public void finishMenu()
 {
  finishText();
  while (menuItems[selectedItem][1] < 0)
   {
    selectedItem++;
   }
  selectionState = 3;
 }

 public void finishText()
 {
  menuLabels = new String[rowLabels.size()][];
  menuItems = new int[rowItems.size()][];
  rowLabels.copyInto(menuLabels);
  rowItems.copyInto(menuItems);
  menuVisible = true;
  selectedItem = 0;
  selectionState = 0;
 }
}
