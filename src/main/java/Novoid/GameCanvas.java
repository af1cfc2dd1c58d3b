/*
 * Draws a brick-breaking game on a full-screen canvas and records raw key and pointer input for
 * the Game object to read. Painting happens only on request: paint draws only when paintPending is
 * set, then runs updateTransition, which draws any pending splash and then the game field or the
 * menu, driven by repaint counters kept in Game. Static scenery (backdrop, walls, lives, bricks)
 * is built in the off-screen frameBuffer, and fieldImage keeps a copy without bricks so single
 * cells can be erased. Each frame copies frameBuffer to the screen and then draws the moving
 * objects on top. All sprites, and the bitmap font for menu text, are cut from one sheet using the
 * four-int records in spriteData.
 */
package Novoid;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
  /**
   * Number of glyph cells per row in the font strip; drawText wraps glyph indices at this count.
   */
  int menuFontColumns = 18;
  /**
   * boardCols and gridRows size the brick grid, floorGap lifts the paddle line above the board
   * bottom, midSpacing and labelGap space menu rows and glyphs, and maxExplosions bounds the
   * explosion loop.
   */
  final int minSpacing = 2, midSpacing = 3, hudRows = 6, boardOffsetY = 40, gridGapX = 3, gridGapY = 5, boardCols = 10, tileSizeX = 20, tileSizeY = 4, vibrateFlag = 8, boardRows = 10, gridRows = 24, rowSpacing = 3, floorGap = 17, frameDelay = 8, menuPadding = 4, maxExplosions = 8, labelGap = 2;
  /**
   * Horizontal offsets of the left and right laser beams from the paddle's x; initGameImages adds
   * the width of sprite 6 to each, giving 8 and 18.
   */
  int leftBeamOffset = 2, rightBeamOffset = 12;
  final int menuLines = 6;
/**
 * Advance width of each glyph, indexed by character code minus '0'; entry 0 is also used for every
 * character below '0', such as a space.
 */
int[]menuFontWidths = {7,3,7,7,7,7,7,6,7,7,2,1,3,3,3,7,7,7,7,7,7,7,7,7,7,1,6,7,5,7,7,7,7,7,7,7,7,7,7,7,7,7,7,3,4,7,7,7,7,7};
  /**
   * Set by initGameImages from the sprite table; boardX and boardY give the top-left corner of the
   * brick area on screen.
   */
  int paddleHeight, boardBottom, ballWidth, ballHeight, cellWidth, cellHeight, boardX, boardY;
Game game;
Graphics currentGraphics;
  /**
   * Starts true so the first paint draws the splash that the constructor scheduled.
   */
  boolean paintPending = true;
/**
 * 1 after a press and 2 after a release; this class never resets it.
 */
int keyState = 0;
  int keyCode;
  int dirX;
  int dirY;
  int lastDigit;
  boolean pointerDown = false;
  /**
   * Read once when the canvas is built; all clipping and centring use these values.
   */
  int pointerX, pointerY, screenWidth = getWidth(), screenHeight = getHeight();

  int splashColor;
  /**
   * Number of paints that still clear the screen to splashColor; a negative value clears on every
   * paint.
   */
  int splashTimer;
  Image splashImage;
  Image spriteSheet;

  /**
   * Copy of the backdrop without bricks, used by drawCell to erase a cell.
   */
  Image fieldImage;
  Graphics fieldGraphics;

  /**
   * Off-screen image of backdrop, walls, lives and bricks that every game or menu frame starts
   * from.
   */
  Image frameBuffer;
  Graphics frameGraphics;

  boolean showMenuTitle;

  /**
   * Set by layoutMenu; titleY is where the title sprite goes and menuY is the top of the first
   * menu row.
   */
  int titleY;
  int menuY;

  /**
   * Font geometry set by setFontLayout and used by drawText and measureText.
   */
  int fontSrcX;
  int fontSrcY;
  int fontCellWidth;
  int fontCellHeight;
  int fontCols;
  int[] glyphWidths;

  // Tone data in hex, decoded by hexToBytes
  String[] soundData = {

"024A3A400400EB1C8390517820E4145608390493820E40840E4145E08390515820E4124E08390210390517820E4145608390518820E4145E08390513820E4145E08390495820E40840D4145608350513820D4124608350210350515820D4144E08350491820D40840D4145608350513820D4145A08350515820D4144608350515820D4124E08350000",

"024A3A4004002F1C8390390497820E40E412660839039049B820E40E41271842071800",

"024A3A400400071C831000",

};
  /**
   * One tone per soundData entry, built by loadSounds.
   */
  Sound[] sounds;
  /**
   * Index of the sound last started, or -1 after stopSound; at -1 stopSound does nothing.
   */
  int currentSound;

  /**
   * Holds four ints per sprite (source x, source y, width, height) for 19 sprites. For example,
   * sprite 14, which drawBoard uses for bricks, is 15 by 8 at (14, 23). Entries 34 and 38 are the
   * widths of sprites 8 and 9, and drawGameObjects rewrites them on every frame.
   */
  int[] spriteData = { 14, 33, 15, 5, 14,

      38, 15, 5, 14, 43, 15, 5, 14, 48, 15, 5, 116, 56, 2, 6, 119, 56, 4, 4, 14, 53, 6, 9, 44, 53, 6, 9, 20, 53, 24, 9,

      51, 53, 16, 9, 0, 0, 176, 13, 0, 13, 13, 195, 163, 13, 13, 195, 124, 56, 6, 3, 14, 23, 15, 8, 14, 14, 15,

      8, 14, 84, 16, 16, 14, 63, 133, 20, 16, 108, 8, 9 };

  /**
   * Filled by initGameImages; each width is the sum of the two paddle ends and a middle piece.
   */
  int[] paddleWidths = new int[4];

   /**
    * Reads field 0 of sprite i's record; the three getters below read fields 1 to 3 the same way.
    */
   public int getSpriteX(int i)
   {
      return spriteData[i * 4 + 0];
   }

   public int getSpriteY ( int i)
   {
      return spriteData[i * 4 + 1];
 }

   public int getSpriteWidth (int i)
   {
      return spriteData[i * 4 + 2];
  }

   public int getSpriteHeight(int i)
   {
      return spriteData[i * 4 + 3];
   }

/**
 * The splash image is only loaded here; it is drawn on the first paint that paintPending allows.
 */
public GameCanvas(Game game)
 {
  this.game = game;
  System.gc();
  showSplash();
  System.gc();
 }

/**
 * Drawing happens only on a paint asked for by setting paintPending, using that call's Graphics.
 * Other paints do nothing, so all rendering goes through the stored currentGraphics.
 */
public void paint(Graphics g)
 {
  if (paintPending)
  {
   paintPending = false;
   currentGraphics = g;
   updateTransition();
  }
 }

/**
 * Stores only the raw code and the press state; mapKeyToDirection turns the code into directions
 * when it is called.
 */
public void keyPressed(int keyCode)
 {
  this.keyCode = keyCode;
  keyState = 1;
 }

/**
 * Repeats are ignored, so holding a key counts as one press.
 */
public void keyRepeated(int i)
 {
 }

public void keyReleased(int keyCode)
 {
  this.keyCode = keyCode;
  keyState = 2;
 }

  /**
   * Sets dirX, dirY and lastDigit from keyCode, first through the device's game action and then
   * through the raw code, so a key that matches both writes the same values twice. Nothing here
   * clears these fields, so a direction from an earlier key stays until the caller resets it.
   * Pressing 9 gives dirX 1, dirY 1 and lastDigit 9.
   */
  public void mapKeyToDirection()
 {
  switch (getGameAction(keyCode))
   {
    case Canvas.UP:
     dirY = -1;
    break;
    case Canvas.LEFT:
     dirX = -1;
    break;
    case Canvas.RIGHT:
     dirX = 1;
    break;
    case Canvas.DOWN:
     dirY = 1;
  }

  switch (keyCode)
   {
    case Canvas.KEY_NUM2:
     lastDigit = 2;
     dirY = -1;
    break;
    case Canvas.KEY_NUM6:
     lastDigit = 6;
     dirX = 1;
    break;
    case Canvas.KEY_NUM8:
     lastDigit = 8;
     dirY = 1;
    break;
    case Canvas.KEY_NUM4:
     lastDigit = 4;
     dirX = -1;
    break;
    // Keys 5 and 0 and the codes -5 and -7 all report lastDigit 5 without moving.
    case Canvas.KEY_NUM5:
    case Canvas.KEY_NUM0:
    case -5:
    case -7:
     lastDigit = 5;
    break;
    case Canvas.KEY_NUM7:
     lastDigit = 7;
     dirX = -1;
     dirY = 1;
    break;
    case Canvas.KEY_NUM9:
     lastDigit = 9;
     dirX = 1;
     dirY = 1;
    break;
    case Canvas.KEY_NUM1:
     lastDigit = 1;
     dirX = -1;
     dirY = -1;
    break;
    case Canvas.KEY_NUM3:
     lastDigit = 3;
     dirX = 1;
     dirY = -1;
    break;
    // Star and pound move sideways without changing lastDigit.
    case Canvas.KEY_STAR:
     dirX = -1;
    break;
    case Canvas.KEY_POUND:
     dirX = 1;
    break;
    case -6:
     lastDigit = -6;
  }
 }

/**
 * The pointer handlers only record the last position and whether the pointer is down.
 */
public void pointerPressed(int x, int y)
 {
  pointerX = x;
  pointerY = y;
  pointerDown = true;
 }

public void pointerReleased(int x, int y)
 {
  pointerX = x;
  pointerY = y;
  pointerDown = false;
 }

public void pointerDragged(int x, int y)
 {
  pointerX = x;
  pointerY = y;
 }

 /**
  * Each sprite takes four ints in sprites: source x, source y, width, height. The frame picks a
  * sheet cell that many widths to the right of the source x, e.g. index 14, frame 2 gives source
  * x 14 + 2 * 20 = 54 for a 20-wide cell.
  */
 public void drawSprite(Image image, int[] sprites, int index, int frame, int dstX, int dstY)
 {
   // index << 2 equals index * 4, the start of this sprite's record.
   int offset = index << 2;
   int srcX = sprites[offset++];
   int srcY = sprites[offset++];
   int width = sprites[offset++];
   int height = sprites[offset++];
   int cellX = srcX + frame * width;
  // The clip is reset to the full screen before it is narrowed, so a clip left by an earlier call
  // cannot cut into this sprite.
  currentGraphics.setClip(0, 0, screenWidth, screenHeight);
  currentGraphics.clipRect(dstX, dstY, width, height);
  // Drawing the whole sheet, shifted by the cell's source position, leaves only that cell visible
  // inside the clip.
  currentGraphics.drawImage(image, dstX - cellX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
 }

 /**
  * Works like drawSprite, but the visible area is the overlap of the sprite rectangle with the
  * given clip; drawBackdrop uses this to stop tiles at a chosen height.
  */
 public void drawSpriteClipped(Image image, int[] sprites, int index, int frame, int dstX, int dstY, int clipX, int clipY, int clipW, int clipH)
 {
   int offset = index << 2;
   int srcX = sprites[offset++];
   int srcY = sprites[offset++];
   int width = sprites[offset++];
   int height = sprites[offset++];
   int cellX = srcX + frame * width;
  currentGraphics.setClip(clipX, clipY, clipW, clipH);
  currentGraphics.clipRect(dstX, dstY, width, height);
  currentGraphics.drawImage(image, dstX - cellX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
 }

 public void drawImageAt(Image image, int x, int y)
 {
  currentGraphics.setClip(0, 0, screenWidth, screenHeight);
  currentGraphics.clipRect(x, y, image.getWidth(), image.getHeight());
  currentGraphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
 }

 /**
  * Copies the w by h region at (srcX, srcY) of image to (dstX, dstY) with the same clip-and-shift
  * method.
  */
 public void drawImageRegion(Image image, int srcX, int srcY, int w, int h, int dstX, int dstY)
 {
  currentGraphics.setClip(0, 0, screenWidth, screenHeight);
  currentGraphics.clipRect(dstX, dstY, w, h);
  currentGraphics.drawImage(image, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
 }

 /**
  * Unlike drawImageRegion, the destination is measured from the clip origin: clipX and clipY are
  * added to dstX and dstY.
  */
 public void drawImageInRect(Image image, int srcX, int srcY, int w, int h, int dstX, int dstY, int clipX, int clipY, int clipW, int clipH)
 {
  currentGraphics.setClip(clipX, clipY, clipW, clipH);
  currentGraphics.clipRect(dstX + clipX, dstY + clipY, w, h);
  currentGraphics.drawImage(image, dstX + clipX - srcX, dstY + clipY - srcY, Graphics.LEFT | Graphics.TOP);
 }

 public void showSplash()
 {
  startSplash("/Splashin.png", 0);
 }

 /**
  * Must run before any drawing that uses the sheet or the buffers. With the table values, balls
  * are 4 by 4, cells are 15 by 8, the board is 150 by 192, boardBottom is 192 - 9 - 17 = 166, and
  * paddleWidths become 20, 28, 36 and 28. The widths of sprites 8 and 9 are read as they stand at
  * the time of the call.
  */
 public void initGameImages()
 {
  spriteSheet = loadImage("/Sprites.png");
  frameBuffer = Image.createImage(screenWidth, screenHeight);
  frameGraphics = frameBuffer.getGraphics();
  System.gc();
  fieldImage = Image.createImage(screenWidth, screenHeight);
  fieldGraphics = fieldImage.getGraphics();
  System.gc();
  ballWidth = getSpriteWidth(5);
  ballHeight = getSpriteHeight(5);
  paddleHeight = getSpriteHeight(8);
  cellWidth = getSpriteWidth(14);
  cellHeight = getSpriteHeight(14);
  game.boardWidth = boardCols * cellWidth;
  game.boardHeight = gridRows * cellHeight;
  boardBottom = gridRows * cellHeight - paddleHeight - floorGap;
  paddleWidths[0] = getSpriteWidth(6) + getSpriteWidth(8) / 3 + getSpriteWidth(7);
  paddleWidths[1] = getSpriteWidth(6) + getSpriteWidth(9) + getSpriteWidth(7);
  paddleWidths[2] = getSpriteWidth(6) + getSpriteWidth(8) + getSpriteWidth(7);
  paddleWidths[3] = getSpriteWidth(6) + getSpriteWidth(9) + getSpriteWidth(7);
  // The board starts just right of the left wall (sprite 11, 13 wide) and just below the top bar
  // (sprite 10, 13 high).
  boardX = getSpriteWidth(11);
  boardY = getSpriteHeight(10);
  leftBeamOffset += getSpriteWidth(6);
  // Adds the width of sprite 6, not its height, to the right beam's offset.
  rightBeamOffset += getSpriteWidth(6);
 }

 /**
  * Returns null when the resource cannot be read; updateTransition and showCenteredImage skip
  * drawing on null.
  */
 public Image loadImage(String name)
 {
  System.gc();
  try
   {
    Image image = Image.createImage(name);
    System.gc();
    return image;
   }
  catch (IOException e)
   {
    System.out.println("Error leyendo PNG: " + name);
    return null;
   }
 }

 /**
  * The next requested paint fills the screen once with color and draws the image centred.
  */
 public void startSplash(String name, int color)
 {
  splashColor = color;
  splashTimer = 1;
  splashImage = loadImage(name);
 }

 /**
  * Draws at once into currentGraphics, which must already be set, and releases the image
  * afterwards.
  */
 public void showCenteredImage(String name, int color)
 {
  fillScreen(color);
  splashImage = loadImage(name);
  if (splashImage != null)
   {
    drawImageRegion(splashImage, 0, 0, splashImage.getWidth(), splashImage.getHeight(),
      (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2);
    splashImage = null;
    System.gc();
   }
 }

 public void fillScreen(int color)
 {
  currentGraphics.setClip(0, 0, screenWidth, screenHeight);
  currentGraphics.setColor(color);
  currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
 }

 /**
  * Each counter follows the same rule: 0 means skip, a positive value means draw and count down, a
  * negative value means draw on every paint. The splash image is drawn once and then released.
  */
 public void updateTransition()
 {
  if (splashTimer != 0)
   {
    fillScreen(splashColor);
    if (splashTimer > 0)
     {
      splashTimer--;
     }
   }
  if (splashImage != null)
   {
    drawImageRegion(splashImage, 0, 0, splashImage.getWidth(), splashImage.getHeight(),
      (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2);
    splashImage = null;
    System.gc();
   }
  updateTimers();
 }

 /**
  * When both counters are nonzero, the menu is drawn after the game frame and so lies on top of
  * it.
  */
 public void updateTimers()
 {
  if (game.gameRepaints != 0)
   {
    drawGameObjects();
    if (game.gameRepaints > 0)
     {
      game.gameRepaints--;
     }
   }
  if (game.menuRepaints != 0)
   {
    drawMenu();
    if (game.menuRepaints > 0)
     {
      game.menuRepaints--;
     }
   }
 }

 public void clearTick()
 {
 }

 public void onShow()
 {
 }

 /**
  * Builds the level backdrop in frameBuffer, copies it into fieldImage as the brick-free snapshot,
  * then draws lives and bricks into frameBuffer. The pattern cycles through 5 files and the tile
  * frame through 3, so level 7 uses pattern 2 and tile frame 1.
  */
 public void drawBackground()
 {
  splashImage = loadImage("/patter" + (game.level % 5) + ".png");
  drawBackdrop(0, screenHeight, game.level % 3);
  splashImage = null;
  System.gc();
  // Pointing currentGraphics at fieldGraphics makes drawImageAt copy frameBuffer into fieldImage
  // before any bricks are added.
  currentGraphics = fieldGraphics;
  drawImageAt(frameBuffer, 0, 0);
  drawBoard();
 }

 /**
  * Kind 0 restores the cell from fieldImage, and kind k draws brick frame k - 1. currentGraphics
  * stays on frameGraphics until the next requested paint sets it back to the screen.
  */
 public void drawCell(int x, int y, int kind)
 {
  currentGraphics = frameGraphics;
  if (kind == 0)
   {
    drawImageRegion(fieldImage, boardX + x, boardY + y, cellWidth, cellHeight, boardX + x, boardY + y);
   }
  else
   {
    drawSprite(spriteSheet, spriteData, 14, kind - 1, boardX + x, boardY + y);
   }
 }

 /**
  * Each frame starts by copying frameBuffer, then draws explosions (x, y, frame), falling items
  * (x, y, frame, sprite index), lasers (x, y, left flag, right flag) and balls, with the paddle
  * last. All positions are relative to the board and shifted by boardX and boardY; the paddle row
  * is at 13 + 166 - 3 = 176.
  */
 public void drawGameObjects()
 {
  drawImageRegion(frameBuffer, 0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), 0, 0);
  for (int i = 0; i < maxExplosions; i++)
   {
    if (game.explosions[i] != null)
     {
      drawSprite(spriteSheet, spriteData, 15, game.explosions[i][2], boardX + game.explosions[i][0], boardY + game.explosions[i][1]);
     }
   }
  for (int i = 0; i < 4; i++)
   {
    if (game.fallingItems[i] != null)
     {
      drawSprite(spriteSheet, spriteData, game.fallingItems[i][3], game.fallingItems[i][2], boardX + game.fallingItems[i][0], boardY + game.fallingItems[i][1]);
     }
   }
  for (int i = 0; i < 3; i++)
   {
    if (game.lasers[i] != null)
     {
      if (game.lasers[i][2] != 0)
       {
        drawSprite(spriteSheet, spriteData, 4, 0, boardX + game.lasers[i][0] + leftBeamOffset, boardY + game.lasers[i][1]);
       }
      if (game.lasers[i][3] != 0)
       {
        drawSprite(spriteSheet, spriteData, 4, 0, boardX + game.lasers[i][0] + rightBeamOffset, boardY + game.lasers[i][1]);
       }
     }
   }
  for (int i = 0; i < 3; i++)
   {
    if (game.balls[i] != null)
     {
      drawSprite(spriteSheet, spriteData, 5, 0, boardX + game.balls[i][0], boardY + game.balls[i][1]);
     }
   }
  // Paddle: left end, right end, then the middle stretched to the paddle width
  drawSprite(spriteSheet, spriteData, 6, 0, boardX + game.paddleX, boardY + boardBottom - 3);
  // The right end is placed so its right edge meets paddleX + paddleWidth.
  drawSprite(spriteSheet, spriteData, 7, 0, boardX + game.paddleX + game.paddleWidth - getSpriteWidth(7), boardY + boardBottom - 3);
  // The middle piece is stretched by writing its width into the sprite table: for paddleWidth 36,
  // sprites 8 and 9 both become 36 - 12 = 24 wide.
  spriteData[34] = game.paddleWidth - (getSpriteWidth(6) + getSpriteWidth(7));
  spriteData[38] = spriteData[34];
  // The middle starts right after the left end.
  drawSprite(spriteSheet, spriteData, game.paddleExtended ? 8 : 9, game.paddleFrame, boardX + game.paddleX + getSpriteWidth(6), boardY + boardBottom - 3);
 }

  /**
   * Splits the height left over after six menu rows, the title (sprite 17) and the top bar into
   * three equal gaps. On a 208-high screen, (208 - 72 - 20 - 13) / 3 = 34, so titleY is 47 and
   * menuY is 101. Menus with fewer than six rows are centred within the six-row block; four rows
   * add (72 - 48) / 2 = 12 to menuY.
   */
  public void layoutMenu()
 {
  showMenuTitle = false;

  int i = (screenHeight
    - (getSpriteHeight(18) + midSpacing) * menuLines
    - getSpriteHeight(17)
    - getSpriteHeight(10)) / 3;

  titleY = i + getSpriteHeight(10);
  menuY = i * 2 + getSpriteHeight(17) + getSpriteHeight(10);
  switch (game.menuScreen)
   {
    case 0:
     game.clearMenu();
     game.addMenuItem(0, "PLAY ", 0);
     game.addMenuOption(0, new String[] { "MUSIC OFF ", "MUSIC ON " }, 10, game.musicOn);
     game.addMenuItem(0, "    ABOUT    ", 6);
     game.addMenuItem(0, "INSTRUCTIONS", 7);
     game.addMenuItem(0, "EXIT ", 9);
     game.finishMenu();
     menuY += ((getSpriteHeight(18) + midSpacing) * menuLines - (getSpriteHeight(18) + midSpacing) * game.menuItems.length) / 2;
     showMenuTitle = true;
    break;
    case 5:
     game.clearMenu();
     game.addMenuItem(0, "CONTINUE ", 1);
     if (game.nextLevelAvailable)
      {
       game.addMenuItem(0, "  NEXT LEVEL   ", 100);
      }
     game.addMenuOption(0, new String[] { "MUSIC OFF ", "MUSIC ON " }, 10, game.musicOn);
     game.addMenuItem(0, "RESTART", 8);
     game.addMenuItem(0, "EXIT ", 9);
     game.finishMenu();
     menuY += ((getSpriteHeight(18) + midSpacing) * menuLines - (getSpriteHeight(18) + midSpacing) * game.menuItems.length) / 2;
     showMenuTitle = true;
    break;
    case 10:
     // The game-over line is placed at mid-screen, with no title.
     menuY = screenHeight / 2;
     game.clearMenu();
     game.addMenuItem(0, "  GAME OVER ", 0);
     game.finishText();
    break;
    case 15:
     game.clearMenu();
     game.addText(0, "                   ");
     game.addText(0, " ");
     game.addText(0, "                 ");
     game.addText(0, " ");
     game.addText(0, "                 ");
     game.addText(0, " ");
     game.addText(0, "ACME GAMES 2004");
     game.finishText();
     menuY += ((getSpriteHeight(18) + midSpacing) * menuLines - (getSpriteHeight(18) + midSpacing) * game.menuItems.length) / 2;
     showMenuTitle = true;
    break;
    case 20:
     game.clearMenu();
     game.addText(0, "DESTROY ALL THE");
     game.addText(0, "    BRICKS   ");
     game.addText(0, "        ");
     game.addText(0, "DONT LET THE  ");
     game.addText(0, "BALL ESCAPE  ");
     game.addText(0, "          ");
     game.addText(0, "GET THE ITEMS   ");
     game.addText(0, "  FALLING DOWN   ");
     game.addText(0, "        HAVE FUN   ");
     game.finishText();
     menuY += ((getSpriteHeight(18) + midSpacing) * menuLines - (getSpriteHeight(18) + midSpacing) * game.menuItems.length) / 2;
     showMenuTitle = true;
  }


      // Glyphs are cut from sprite 18's position in cells of its size, 8 by 9, with 18 cells per
      // row.
      setFontLayout(getSpriteX(18), getSpriteY(18),
    getSpriteWidth(18), getSpriteHeight(18), menuFontColumns, menuFontWidths);

  // Redraws the backdrop into frameBuffer with no pattern image and tile frame 2.
  drawBackdrop(-1, screenHeight, 2);
 }

 /**
  * Menu frames copy frameBuffer first, so the backdrop drawn by layoutMenu or drawBackground shows
  * behind the text.
  */
 public void drawMenu()
 {
  drawImageRegion(frameBuffer, 0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), 0, 0);
  if (game.menuVisible)
   {
    drawMenuItems(game.menuLabels, game.menuItems, 0, menuY);
   }
  if (showMenuTitle)
   {
    drawSprite(spriteSheet, spriteData, 17, 0, (screenWidth - getSpriteWidth(17)) / 2, titleY);
   }
 }

 public void setFontLayout(int srcX, int srcY, int fontCellWidth, int fontCellHeight, int fontCols, int[] widths)
 {
  fontSrcX = srcX;
  fontSrcY = srcY;
  this.fontCellWidth = fontCellWidth;
  this.fontCellHeight = fontCellHeight;
  this.fontCols = fontCols;
  glyphWidths = widths;
 }

  /**
   * Each row of items is an array of label variants, and indexes[i][2] picks which one is shown,
   * as with the music on and off labels. Rows step down by the font height plus midSpacing, which
   * is 12 pixels.
   */
  public void drawMenuItems(String[][] items, int[][] indexes, int x, int y)
  {
      for (int i = 0; i< items.length; i++)
          {
              drawText(items[i][indexes[i][2]], x, y);

              // The selected item is drawn a second time one pixel to the right
              if (i == game.selectedItem && game.selectionState == 3)
                  {
                      drawText(items[i][indexes[i][2]], 1, y);
                  }

              y += getSpriteHeight(18) + midSpacing;
          }
  }

  /**
   * Centres the string by its measured width and then draws each byte as a glyph. For example,
   * "PLAY " measures 9 + 7 + 9 + 9 + 9 = 43, so on a 176-wide screen it starts at x 66. A is glyph
   * 17, at column 17 of row 0; Z is glyph 42, at column 6 of row 2.
   */
  public void drawText(String text, int x, int y)
  {
   byte[] bytes = text.getBytes();
   int penX = x + (screenWidth - measureText(bytes)) / 2;
   for (int i = 0; i< bytes.length; i++)
    {
     int glyph = bytes[i] - '0';
     if (glyph < 0)
      {
       penX += glyphWidths[0] + labelGap;
      }
     else
      {
       int cellX = glyph % fontCols * fontCellWidth;
       int cellY = glyph / fontCols * fontCellHeight;
       drawImageRegion(spriteSheet, fontSrcX + cellX, fontSrcY + cellY,
         glyphWidths[glyph], fontCellHeight, penX, y);
       penX += glyphWidths[glyph] + labelGap;
      }
    }
  }

  /**
   * Uses the same advance rule as drawText, so centring matches what is drawn; characters below
   * '0' count as glyph 0.
   */
  public int measureText(byte[] bs)
  {
   int width = 0;
   for (int i = 0; i< bs.length; i++)
    {
     int glyph = bs[i] - '0';
     width += glyphWidths[glyph < 0 ? 0 : glyph] + labelGap;
    }
   return width;
  }

 /**
  * A negative patternY skips the pattern image. height limits how far down the tiled sprite 16 is
  * drawn.
  * The width and height of sprite 16 are the tiling step.
  */
 public void drawBackdrop(int patternY, int height, int tileFrame)
 {
  // Drawing always switches to frameBuffer here and stays there after this method returns.
  currentGraphics = frameGraphics;
  fillScreen(0);
  if (patternY >= 0)
   {
    drawImageAt(splashImage, 0, patternY);
   }
  // Tiles step by sprite 16's size, 16 by 16, and the height argument clips them.
  for (int y = 0; y< screenHeight; y += getSpriteHeight(16))
   {
    for (int x = 0; x< screenWidth; x += getSpriteWidth(16))
     {
      drawSpriteClipped(spriteSheet, spriteData, 16, tileFrame, x, y, 0, 0, screenWidth, height);
     }
   }
  // Top bar at the origin, left wall below it, and right wall at boardX + boardWidth, which is 163
  // with the table values.
  drawSprite(spriteSheet, spriteData, 10, 0, 0, 0);
  drawSprite(spriteSheet, spriteData, 11, 0, 0, getSpriteHeight(10));
  drawSprite(spriteSheet, spriteData, 12, 0, boardX + game.boardWidth, getSpriteHeight(10));
 }

 /**
  * Lives are 6-wide icons at x 20, 28, 36 and so on, at y 4. A brick byte k draws frame k - 1, and
  * 0 leaves the cell empty; row 2, column 3 reads index 23 and lands at (58, 29).
  */
 public void drawBoard()
 {
  currentGraphics = frameGraphics;
  for (int i = 0; i < game.lives; i++)
   {
    drawSprite(spriteSheet, spriteData, 13, 0, 20 + i * 8, 4);
   }
  // The board is drawn gridRows (24) rows deep. game.bricks must hold at least 24 * boardCols
  // entries.
  for (int i = 0; i < gridRows; i++)
   {
    for (int i1 = 0; i1 < boardCols; i1++)
     {
      byte b = game.bricks[i * boardCols + i1];
      if (b != 0)
       {
        drawSprite(spriteSheet, spriteData, 14, b - 1, boardX + i1 * cellWidth, boardY + i * cellHeight);
       }
     }
   }
 }

 /**
  * Builds one Sound per hex string and then drops the strings. Any exception is swallowed and
  * leaves the later entries null. A second call finds soundData null, so creating the array throws
  * inside the try and sounds keeps its earlier contents.
  */
 public void loadSounds()
 {
  try
   {
    sounds = new Sound[soundData.length];
    for (int i = 0; i< soundData.length; i++)
     {
      sounds[i] = new Sound(hexToBytes(soundData[i]), 1);
      sounds[i].init(hexToBytes(soundData[i]), 1);
     }
   }
  catch (Exception e)
   {
   }
  soundData = null;
 }

/**
 * Index 2 never plays. With music on, the current sound is stopped first so that only one plays at
 * a time; a failed play is ignored but still recorded as current.
 */
public void playSound(int index, int loops)
 {
  if (index == 2)
   {
    return;
   }
  if (game.musicOn != 0)
   {
    stopSound();
    try
     {
      sounds[index].play(loops);
     }
    catch (Exception e)
     {
     }
    currentSound = index;
   }
 }

 /**
  * Errors from stop, such as those from a null entry, are ignored; currentSound becomes -1 either
  * way.
  */
 public void stopSound()
 {
  if (currentSound != -1)
   {
    try
     {
      sounds[currentSound].stop();
     }
    catch (Exception e)
     {
     }
    currentSound = -1;
   }
 }

 /**
  * Vibrates only when game.vibration is nonzero; a failing call is silently ignored.
  */
 public void vibrate()
 {
  if (game.vibration != 0)
   {
    try
     {
      DeviceControl.startVibra(32, 300);
     }
    catch (Exception e)
     {
     }
   }
 }

/**
 * Turns pairs of uppercase hex digits into bytes, high digit first: "4A" gives 4 * 16 + 10 = 74,
 * and values above 127 wrap to negative bytes. The length must be even, because an odd length
 * makes charAt(i + 1) run past the end.
 */
private static byte[] hexToBytes(String s)
 {
  byte[] bs = new byte[s.length() / 2];
  for (int i = 0; i < s.length(); i += 2)
   {
    char lowChar = s.charAt(i + 1);
    int low;
    if (lowChar >= '0' && lowChar <= '9')
     low = lowChar - '0';
    else
     low = lowChar - 'A' + 10;
    char highChar = s.charAt(i);
    int value;
    if (highChar >= '0' && highChar <= '9')
     value = low + (highChar - '0') * 16;
    else
     value = low + (highChar - 'A' + 10) * 16;
    bs[i / 2] = (byte)value;
   }
  return bs;
 }
}
