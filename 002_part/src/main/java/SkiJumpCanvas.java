/*
 * Runs the whole menu front end of a ski-jump game on a fixed 128×116 canvas. It holds a tree of
 * list menus and pop-up option screens, and edits jumper names, suit colours and active flags. It
 * shows a per-hill high-score ranking, sends the top score through a background loader, and shows
 * promo and link screens. handleKey routes each key by mode flags, in the order ranking view, name
 * typing, row list, language list, then jumper editor, before falling back to the current menu.
 * update advances timers, loading steps and pending loader results once per tick. paint draws the
 * game screen behind, the frame, and the view chosen by the same flags. Almost all state is static
 * and shared between these three paths.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkiJumpCanvas extends BaseCanvas {

    public static SpriteBank sprites;
    public static int panelWidth;

    public static GameController game;
    public static MenuScreen currentMenu;

    /**
     * Height in pixels of the white pop-up panel. updatePanelHeight and the paint branches
     * recompute it from the line count and rowGap.
     */
    public static int panelHeight = 52;
    /**
     * Y of the panel's vertical centre line minus half its height. layoutPanel and paintPromos set
     * it again before each draw that uses it.
     */
    public static int panelTop = 58;

    /**
     * Open/close countdown for the panel. Setting it to 150 restarts the opening, and paintPanel
     * subtracts scrollStep each frame until it reaches zero or below.
     */
    public int slide = 0;
    /**
     * Pixels the panel opens per frame. paintPanel picks a larger step for taller panels so that
     * they open in about the same number of frames.
     */
    public static int scrollStep = 8;
    /**
     * True while a slide-in or panel-opening animation runs. handleKey ignores every key while it
     * is set, and the paint branches clear it when the last row lands.
     */
    public static boolean animating = false;

    /**
     * While set, update runs one loadStep per tick and paint shows only the intro.
     */
    public static boolean introActive = false;
    public static int introFrame = 0;

    /**
     * Vertical scroll of the ranking view, in steps of rowGap + 2. It is zero at the top and
     * negative when scrolled.
     */
    public static int scrollY = 0;
    /**
     * Extra offset added to panelTop only while the jumper rows or a single jumper are being
     * edited.
     */
    public static int scrollAdjust = 0;

    public static int titleHeight;
    public static int footerHeight;

    /**
     * Per-row x offsets for the slide-in effect, one for each visible row. resetScrollOffsets
     * makes them negative, and paint moves each one 25 pixels right per frame until it reaches 0.
     */
    public static int[] rowOffsets = null;
    /**
     * Number of list rows that fit on screen. The constructor computes it from sprite sizes, and
     * it also sizes rowOffsets.
     */
    public static int visibleRows = 4;
    public static int rowHeight = 0;
    public static int rowWidth = 0;
    public static int rowGap;

    /**
     * Strike-through pattern drawn over inactive jumper names. It stays null until loadStrokeImage
     * runs, so that must happen before the jumper list is painted with an inactive row.
     */
    public static Image strokeImage = null;
    /**
     * Set to -100 while the main menu is bouncing toward its last item, and put back to 0 by
     * update once bouncing stops.
     */
    public static int menuOffset = 0;

    /**
     * Highlighted row in the language list. languageScroll is the first language shown.
     */
    public static int languageCursor = 0;
    public static int languageScroll = 0;
    public int previousCursor;
    public int editRow;
    /**
     * Index of the first jumper row shown. paint adjusts it so that editRow stays inside the
     * visible window.
     */
    public static int rowScroll = 0;

    /**
     * True while the five-place ranking of selectedHill is shown instead of a menu.
     */
    public static boolean viewingRanking = false;
    /**
     * Hill index from 0 to 13, used by the hill selector, the ranking view, the loader request and
     * the locked-hill check.
     */
    public static int selectedHill = 0;

    /**
     * Records that the link screen (mode 3) was entered from mode 2, so leaving it returns to mode
     * 2 instead of mode 1.
     */
    public boolean resumePending;
    /**
     * Set to 1 once a tournament has been started. Choosing the tournament item again then asks
     * through endTournamentScreen first.
     */
    public static int playedOnce = 0;
    /**
     * The scroll flags are cleared at the start of every paint and set only by the branch that
     * drew something beyond the visible area. Key handlers read the values from the previous
     * frame.
     */
    public static boolean canScrollUp = false;
    public static boolean canScrollDown = false;
    public static boolean showScrollBar = false;

    /**
     * Half the currently opened panel height plus margin. hitTest uses it to decide which rows
     * fall inside the opened part.
     */
    public static int slideDistance = 0;
    /**
     * Last height paintPanel saw. A change restarts the animation and recomputes scrollStep, and
     * setting it to 0 forces that recomputation.
     */
    public static int lastPanelSize = 0;

    public static boolean typingName = false;
    /**
     * Progress dots appended to the sending message, cycling from zero to four dots in update.
     */
    public String sendingDots = "";
    /**
     * Name before typing started. Backing out of an empty entry puts it back into jumperNames.
     */
    private String nameBackup;
    // index of the digit key being cycled, -1 when none
    public int currentKey;
    // position inside the letters of the current key
    public int letterIndex;

    public static OptionMenu exitScreen;
    public static OptionMenu sendQuestionScreen;
    public static OptionMenu sendingScreen;
    public static OptionMenu savedScreen;
    public static OptionMenu errorScreen;
    public static OptionMenu controlsScreen;
    public static OptionMenu rulesScreen;
    public static OptionMenu scoringScreen;
    public static OptionMenu aboutScreen;
    public static OptionMenu resetRecordsScreen;
    public static OptionMenu noActiveJumperScreen;
    public static OptionMenu musicQuestionScreen;
    public static OptionMenu endTournamentScreen;

    public static MenuScreen mainMenu;
    public static MenuScreen gameMenu;
    public static MenuScreen singleHillMenu;
    public static MenuScreen rankingMenu;
    public static MenuScreen tournamentMenu;
    public static MenuScreen optionsMenu;
    public static MenuScreen helpMenu;

    /**
     * Scores indexed by hill (14), place (5) and field. Field 0 is the name, and field 1 is the
     * result string, whose second space-separated token is the points in tenths. An empty field 1
     * marks an unused place.
     */
    public static String[][][] highScoreTable;
    public static boolean rankingFocus = false;
    public static boolean choosingLanguage = false;
    public static boolean editingRows = false;
    public static boolean editingJumper = false;

    /**
     * Suit colour index from 0 to 5 for each jumper slot, changed only in the jumper editor.
     */
    public static int[] suitColours;
    public static String[] jumperNames;
    /**
     * Whether each jumper slot takes part. Leaving the row list with none set forces slot 0 on.
     */
    public static boolean[] jumperActive;
    /**
     * One pop-up for each of hills 10 to 13, the only hills the constructor locks, indexed by
     * selectedHill - 10.
     */
    public static OptionMenu[] lockedHillScreens;

    public static MenuItem startItem;
    public static MenuItem optionsItem;
    public static MenuItem helpItem;
    public static MenuItem creditsItem;
    public static MenuItem exitItem;
    public static MenuItem rankingItem;
    public static MenuItem jumpersItem;
    public static MenuItem singleHillItem;
    public static MenuItem tournamentItem;
    public static MenuItem moreGamesItem;
    public static MenuItem controlsItem;
    public static MenuItem rulesItem;
    public static MenuItem scoringItem;
    public static MenuItem languageItem;
    public static MenuItem resetRecordsItem;
    public static MenuItem[] hillItems;
    public static MenuItem hillSelector;
    public static MenuItem confirmItem;

    public static ToggleItem musicToggle;
    public static ToggleItem vibrationToggle;
    public static ToggleItem hillCountToggle;

    /**
     * Set by setResult and consumed by update on the next tick, which switches to the saved or
     * error screen.
     */
    public boolean resultPending;
    public String pendingResult;
    public ScoreLoader loader;
    private Thread loaderThread;

    /**
     * Vertical offset of the wrapped link message in mode 3. It is zero or negative and changes in
     * steps of rowGap + 2.
     */
    public int messageOffset;
    /**
     * Line count returned by the last wrapped-text draw. It is used to tell whether the message
     * runs past its 42-pixel window.
     */
    public int messageLines;
    /**
     * Count of committed letters in nameChars, from 0 to 6. A letter still being cycled is not
     * counted until its timer runs out or another key commits it.
     */
    public int nameLength;
    public int blinkTick;
    /**
     * Ticks left before the letter under multi-tap is committed. Each digit press sets it to 10
     * and update counts it down.
     */
    public int letterTimer;
    /**
     * Seven slots, enough for six name letters plus one cursor slot holding '_' or ' '.
     */
    public char[] nameChars;
    /**
     * Letters for digit keys 2 to 9, indexed by the key code minus KEY_NUM2.
     */
    private String[] keyLetters;

    /**
     * Selected field in the jumper editor: 0 is the name, 1 the suit colour, 2 the active flag. It
     * wraps within 0 to 2.
     */
    public int editField;
    /**
     * While set, update keeps scrolling the main menu until its selected item has a position other
     * than -1.
     */
    public boolean bouncing;

    /**
     * Loads the sprites, derives all layout sizes from them, builds every menu and pop-up with its
     * parent links, fills default jumpers and high scores, and opens on the music question.
     */
    public SkiJumpCanvas(GameController controller) {
        resumePending = false;
        resultPending = false;

        currentKey = -1;
        letterIndex = 0;
        nameLength = 0;
        blinkTick = 0;
        keyLetters = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };

        previousCursor = 0;
        editField = 0;
        editRow = 0;
        bouncing = false;

        // Any exception during setup is caught here, so the fields not reached before the failure
        // keep their defaults.
        try {
            game = controller;
            sprites = new SpriteBank(GameController.context, "", 0, null);

            // Rows that fit between panelTop and the footer sprite, each taking the row sprite
            // height plus 2. With panelTop 58, a 14-pixel footer and 16-pixel rows this gives (116
            // - 58 - 14) / 18 = 2, and the increment below makes it 3.
            visibleRows = (116 - panelTop - sprites.images[8].getHeight()) / (sprites.images[6].getHeight() + 2);
            panelWidth = sprites.images[10].getWidth();
            visibleRows++;
            rowOffsets = new int[visibleRows];
            // Shared off-screen buffer for menu labels, sized from the highlighted row sprite less
            // a margin.
            MenuItem.labelWidth = sprites.images[7].getWidth() - 8;
            MenuItem.labelBuffer = Image.createImage(MenuItem.labelWidth - 2, sprites.images[7].getHeight());
            MenuItem.labelGraphics = MenuItem.labelBuffer.getGraphics();

            titleHeight = sprites.images[23].getHeight();
            footerHeight = sprites.images[8].getHeight();
            rowGap = TextUtil.fontHeight(0);

            mainMenu = new MenuScreen(128, 116, 2);
            gameMenu = new MenuScreen(128, 116, 2);
            singleHillMenu = new MenuScreen(128, 116, 2);
            tournamentMenu = new MenuScreen(128, 116, 2);
            optionsMenu = new MenuScreen(128, 116, 2);
            helpMenu = new MenuScreen(128, 116, 2);
            rankingMenu = new MenuScreen(128, 116, 2);
            exitScreen = new OptionMenu(128, 30, rowGap, 2, 110, 42);
            exitScreen.parent = mainMenu;
            sendQuestionScreen = new OptionMenu(128, 136, rowGap, 2, 110, 42);
            sendQuestionScreen.parent = rankingMenu;
            sendingScreen = new OptionMenu(128, 141, rowGap, 2, 110, 42);
            sendingScreen.parent = rankingMenu;
            savedScreen = new OptionMenu(128, 138, rowGap, 2, 110, 42);
            savedScreen.parent = rankingMenu;
            errorScreen = new OptionMenu(128, 139, rowGap, 2, 110, 42);
            errorScreen.parent = rankingMenu;
            controlsScreen = new OptionMenu(128, 32, rowGap, 2, 110, 42);
            controlsScreen.parent = helpMenu;
            rulesScreen = new OptionMenu(128, 31, rowGap, 2, 110, 42);
            rulesScreen.parent = helpMenu;
            scoringScreen = new OptionMenu(128, 33, rowGap, 2, 110, 42);
            scoringScreen.parent = helpMenu;
            aboutScreen = new OptionMenu(128, 29, rowGap, 2, 110, 42);
            aboutScreen.parent = mainMenu;
            resetRecordsScreen = new OptionMenu(128, 13, rowGap, 2, 110, 42);
            resetRecordsScreen.parent = optionsMenu;
            noActiveJumperScreen = new OptionMenu(128, 105, rowGap, 2, 110, 42);
            noActiveJumperScreen.parent = mainMenu;
            musicQuestionScreen = new OptionMenu(128, 121, rowGap, 2, 110, 42);
            musicQuestionScreen.parent = mainMenu;
            endTournamentScreen = new OptionMenu(128, 125, rowGap, 2, 110, 42);
            endTournamentScreen.parent = mainMenu;
            lockedHillScreens = new OptionMenu[4];

            for (int i = 0; i < 4; ++i) {
                lockedHillScreens[i] = new OptionMenu(128, 127 + i, rowGap, 2, 110, 42);
                lockedHillScreens[i].parent = singleHillMenu;
            }

            rowHeight = sprites.images[6].getHeight();
            rowWidth = sprites.images[6].getWidth();
            // Subtraction binds before the shift, so this centres the text in a row. A 16-pixel
            // row with 10-pixel text gives (16 - 10) >> 1 = 3.
            MenuItem.textOffsetY = rowHeight - rowGap >> 1;
            startItem = new MenuItem(0, 2, rowHeight);
            optionsItem = new MenuItem(1, 2, rowHeight);
            helpItem = new MenuItem(2, 2, rowHeight);
            creditsItem = new MenuItem(3, 2, rowHeight);

            // The more-games item exists only when the controller reports promos. Every later use
            // compares against it or adds it under the same check.
            if (game.hasPromos)
                moreGamesItem = new MenuItem(142, 2, rowHeight);

            exitItem = new MenuItem(4, 2, rowHeight);
            controlsItem = new MenuItem(21, 2, rowHeight);
            rulesItem = new MenuItem(20, 2, rowHeight);
            scoringItem = new MenuItem(22, 2, rowHeight);
            singleHillItem = new MenuItem(5, 2, rowHeight);
            tournamentItem = new MenuItem(6, 2, rowHeight);
            rankingItem = new MenuItem(7, 2, rowHeight);
            jumpersItem = new MenuItem(8, 2, rowHeight);

            if (TextUtil.languageCount() > 1)
                languageItem = new MenuItem(116, 2, rowHeight);

            musicToggle = new ToggleItem(9, 14, 2, 2, rowHeight);
            musicToggle.value = 1;

            vibrationToggle = new ToggleItem(123, 14, 2, 2, rowHeight);
            resetRecordsItem = new MenuItem(12, 2, rowHeight);
            hillItems = new MenuItem[14];

            for (int j = 0; j < 14; ++j)
                hillItems[j] = new MenuItem(34 + j, 2, rowHeight);

            hillSelector = new MenuItem(106, 2, rowHeight);
            confirmItem = new MenuItem(115, 2, rowHeight);
            hillCountToggle = new ToggleItem(111, 112, 3, 2, rowHeight);
            // The main menu order fixes the index of each item. Back on the main menu selects the
            // last item, which is exitItem.
            mainMenu.add(startItem);
            mainMenu.add(rankingItem);
            mainMenu.add(optionsItem);
            mainMenu.add(helpItem);
            mainMenu.add(creditsItem);

            // Promos are prepared before hasPromos is read again to decide whether the item joins
            // the main menu.
            game.preparePromos();

            if (game.hasPromos)
                mainMenu.add(moreGamesItem);

            mainMenu.add(exitItem);
            mainMenu.parent = null;
            gameMenu.add(singleHillItem);
            gameMenu.add(tournamentItem);
            gameMenu.parent = mainMenu;
            singleHillMenu.add(jumpersItem);
            singleHillMenu.add(hillSelector);
            singleHillMenu.add(confirmItem);
            singleHillMenu.parent = gameMenu;
            // jumpersItem and confirmItem are shared by the single-hill and tournament menus.
            // handleKey tells them apart by currentMenu.
            tournamentMenu.add(jumpersItem);
            tournamentMenu.add(hillCountToggle);
            tournamentMenu.add(confirmItem);
            tournamentMenu.parent = gameMenu;

            for (int k = 0; k < 14; ++k)
                rankingMenu.add(hillItems[k]);

            // rankingMenu's parent is the single-hill menu, but backing out of it with
            // rankingFocus set goes straight to the main menu.
            rankingMenu.parent = singleHillMenu;
            optionsMenu.add(musicToggle);
            optionsMenu.add(vibrationToggle);

            if (TextUtil.languageCount() > 1)
                optionsMenu.add(languageItem);

            choosingLanguage = false;
            languageCursor = 0;
            optionsMenu.add(resetRecordsItem);
            optionsMenu.parent = mainMenu;
            helpMenu.add(rulesItem);
            helpMenu.add(controlsItem);
            helpMenu.add(scoringItem);
            helpMenu.parent = mainMenu;
            // The first screen asks about music. Its answer sets musicToggle and saves the
            // settings before the main menu appears.
            currentMenu = musicQuestionScreen;
            currentMenu.show();
            slide = 150;
            // Fifty jumper slots take their default names from consecutive text entries starting
            // at 52. Only slot 0 starts active.
            jumperActive = new boolean[50];
            suitColours = new int[50];
            jumperNames = new String[50];

            for (int i = 0; i < 50; ++i) {
                jumperActive[i] = false;
                jumperNames[i] = TextUtil.texts[52 + i][0];
            }

            suitColours[3] = 0;
            jumperActive[0] = true;
            editingRows = false;
            editingJumper = false;

            nameChars = new char[7];

            // Every place starts with the placeholder name text 102 and an empty result, the same
            // state resetHighScores restores.
            highScoreTable = new String[14][][];

            for (int i = 0; i < 14; ++i) {
                highScoreTable[i] = new String[5][];

                for (int j = 0; j < 5; ++j) {
                    highScoreTable[i][j] = new String[2];
                    highScoreTable[i][j][0] = TextUtil.texts[102][0];
                    highScoreTable[i][j][1] = "";
                }
            }

            // Hills 10 to 13 start locked. Confirming one of them in the single-hill menu shows
            // its lockedHillScreens entry instead of starting.
            for (int i = 0; i < 4; ++i) {
                hillItems[10 + i].unlocked = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the panel for the current pop-up from its line count, with a gap of 2 between lines.
     * The sending screen gets a single line, and confirmation screens show all lines, so 3 lines
     * at rowGap 10 give 30 + 4 = 34. Other option screens are capped at 4 lines, giving rowGap * 4
     * + 6. Non-option menus leave panelHeight unchanged.
     */
    public static void updatePanelHeight() {
        if (currentMenu == sendingScreen) {
            panelHeight = rowGap;
        } else if (currentMenu != exitScreen && currentMenu != musicQuestionScreen && currentMenu != sendQuestionScreen && currentMenu != resetRecordsScreen && currentMenu != endTournamentScreen) {
            if (!(currentMenu instanceof OptionMenu))
                return;

            int itemCount = ((OptionMenu) currentMenu).lineCount();

            if (itemCount < 4)
                panelHeight = rowGap * itemCount + 2 * (itemCount - 1);
            else
                panelHeight = rowGap * 4 + 6;
        } else {
            int itemCount = ((OptionMenu) currentMenu).lineCount();
            panelHeight = rowGap * itemCount + 2 * (itemCount - 1);
        }
    }

    /**
     * Routes one key press. It first drops keys during animation or sending, then handles the
     * promo modes, restarts the panel animation for keys that change the view, and passes the key
     * to the first active editor mode. Only after that does it handle the pop-up screens and the
     * list menus. Keys 304 and 299 act as confirm and 305 as back throughout.
     */
    public final void handleKey(int key, int keyCode) {
        // While the language choice is forced, back cannot leave the language list.
        if (choosingLanguage && key == 305 && GameController.languageChoiceForced)
            return;

        if (animating)
            return;

        if (currentMenu == sendingScreen)
            return;

        // In mode 1 these keys step to the previous promo, wrapping to the last one. In mode 3
        // they scroll the wrapped message up while text still extends below the 42-pixel window.
        if (key == 302 || key == 301)
            if (GameController.screenMode == 1) {
                if (game.promoIndex > 0)
                    game.promoIndex = game.promoIndex - 1;
                else
                    game.promoIndex = game.promoCount - 1;

                return;
            } else if (GameController.screenMode == 3) {
                if (messageLines * rowGap + (messageLines - 1) * 2 + messageOffset > 42)
                    messageOffset -= rowGap + 2;

                return;
            }

        // The mirror case steps to the next promo, wrapping to 0, or scrolls the message back down
        // until messageOffset returns to 0.
        if (key == 303 || key == 300)
            if (GameController.screenMode == 1) {
                if (game.promoIndex < game.promoCount - 1)
                    game.promoIndex = game.promoIndex + 1;
                else
                    game.promoIndex = 0;

                return;
            } else if (GameController.screenMode == 3) {
                if (messageOffset < 0)
                    messageOffset += rowGap + 2;

                return;
            }

        // Back from mode 2 exits the application. Back from mode 1 returns to the main menu in
        // mode 0. Back from mode 3 returns to mode 1, or to mode 2 if resumePending is set.
        if (key == 305) {
            if (GameController.screenMode == 2) {
                game.exit();
            } else if (GameController.screenMode == 1 || GameController.screenMode == 3) {
                currentMenu = mainMenu;

                if (GameController.screenMode == 3) {
                    GameController.screenMode = 1;

                    if (resumePending)
                        GameController.screenMode = 2;
                } else {
                    GameController.screenMode = 0;
                    resetScrollOffsets();
                }

                currentMenu.show();
                slide = 150;
                return;
            }
        }

        // Confirm on a promo that has a link stores the link, sets the open request and exits.
        // Without a link it opens the message screen, mode 3, remembering whether it came from
        // mode 2. Confirm in mode 3 goes back.
        if (key == 299 || key == 304)
            if (GameController.screenMode == 1 || GameController.screenMode == 2) {
                if (game.promoLinks[game.promoIndex] != null) {
                    GameController.openLinkRequested = true;
                    GameController.pendingLink = game.promoLinks[game.promoIndex];
                    game.exit();
                    return;
                }

                if (GameController.screenMode == 2)
                    resumePending = true;

                GameController.screenMode = 3;
                slide = 150;
                return;
            } else if (GameController.screenMode == 3) {
                GameController.screenMode = 1;

                if (resumePending)
                    GameController.screenMode = 2;

                slide = 150;
                return;
            }

        // Restarts the panel opening for confirm or back when the key will change the view.
        // Typing, confirm inside the jumper editor, back on the main menu, confirm on a toggle and
        // confirm on the hill selector are excluded. Items that open a pop-up or leave only set
        // animating, and the others also restart the row slide-in.
        if (key == 304 || key == 299 || key == 305)
            if ((!editingJumper || key == 305) && !typingName && (currentMenu != mainMenu || key != 305))
                if (currentMenu instanceof OptionMenu) {
                    slide = 150;
                    resetScrollOffsets();
                } else {
                    MenuItem item;
                    if ((!((item = currentMenu.getSelected()) instanceof ToggleItem) || key == 305) && (item != hillSelector || key != 304 && key != 299)) {
                        slide = 150;

                        if (item == moreGamesItem || item == creditsItem || item == rulesItem || item == scoringItem || item == controlsItem || item == exitItem)
                            animating = true;
                        else
                            resetScrollOffsets();
                    }
                }

        // Only one editing mode handles the key. The checks run in this order, so a mode higher in
        // the chain hides the ones below it.
        if (viewingRanking) {
            handleRankingKey(key);
            return;
        }

        if (typingName) {
            handleNameKey(key, keyCode);
            return;
        }

        if (editingRows) {
            handleRowKey(key);
            return;
        }

        if (choosingLanguage) {
            handleLanguageKey(key);
            return;
        }

        if (editingJumper) {
            handleEditKey(key);
            return;
        }

        // Confirming exit with promos switches to mode 2 and picks a random promo instead of
        // quitting. Back is not handled here and falls through to the generic back code, which
        // returns to mainMenu.
        if (currentMenu == exitScreen) {
            if (key != 304 && key != 299) {
                if (key != 305)
                    return;
            } else {
                if (game.hasPromos) {
                    GameController.screenMode = 2;
                    game.promoIndex = FoofaMidlet.getRandom(0, 2);
                    currentMenu = mainMenu;
                    currentMenu.show();
                    return;
                } else {
                    game.exit();
                }

                return;
            }
        } else if (currentMenu == sendQuestionScreen) {
            if (key != 304 && key != 299) {
                if (key != 305)
                    return;

                currentMenu = currentMenu.parent;
                currentMenu.show();
                resetScrollOffsets();
                return;
            }

            currentMenu = sendingScreen;
            currentMenu.show();
            startLoader();
            return;
        } else if (currentMenu == endTournamentScreen) {
            if (key != 304 && key != 299) {
                if (key == 305) {
                    currentMenu = tournamentMenu;
                    currentMenu.select(2);
                    currentMenu.scrollOffset = -(rowGap + 2);
                    currentMenu.show();
                    resetScrollOffsets();
                }

                return;
            }

            playedOnce = 1;
            animating = false;
            currentMenu = endTournamentScreen.parent;
            leaveGame(true);
            FoofaMidlet.stopSound();
            return;
        } else if (currentMenu == musicQuestionScreen) {
            if (key != 304 && key != 299) {
                if (key == 305) {
                    musicToggle.value = 1;
                    currentMenu = currentMenu.parent;
                    currentMenu.show();
                    resetScrollOffsets();
                }
            } else {
                FoofaMidlet.playSound(0);
                musicToggle.value = 0;
                currentMenu = currentMenu.parent;
                currentMenu.show();
            }

            GameController.saveSettings();
            return;
        } else if (currentMenu == resetRecordsScreen) {
            if (key != 304 && key != 299) {
                if (key == 305) {
                    currentMenu = currentMenu.parent;
                    currentMenu.show();
                    resetScrollOffsets();
                    return;
                }

                return;
            }

            resetHighScores();
            currentMenu = currentMenu.parent;
            currentMenu.show();
            return;
        } else if (currentMenu instanceof OptionMenu) {
            currentMenu.keyPressed(key);
            return;
        }

        // Back with rankingFocus goes to the main menu. From the options menu it saves settings
        // first. On the main menu it selects the last item and starts bouncing. In that case it
        // does not return, so the key also reaches currentMenu.keyPressed below.
        if (key == 305) {
            if (rankingFocus) {
                currentMenu = mainMenu;
                rankingFocus = false;
                currentMenu.show();
                resetScrollOffsets();
            } else {
                if (currentMenu != mainMenu) {
                    if (currentMenu == optionsMenu)
                        GameController.saveSettings();

                    currentMenu = currentMenu.parent;
                    rankingFocus = false;
                    currentMenu.show();
                    resetScrollOffsets();
                    return;
                }

                currentMenu.select(currentMenu.items.size() - 1);
                bouncing = true;
            }
        }

        MenuItem current = currentMenu.getSelected();

        // The hill selector takes 302 as previous and 303 or confirm as next, clamped to the range
        // 0 to 13 without wrapping.
        if (current == hillSelector) {
            if (key == 302)
                selectedHill--;
            else if (key == 303 || key == 299 || key == 304)
                selectedHill++;

            if (selectedHill < 0)
                selectedHill = 0;
            else if (selectedHill >= 14)
                selectedHill = 13;
        }

        // The music value is checked before the item changes it below, so a current value of 1
        // means the change will switch music on.
        if ((key == 304 || key == 299 || key == 302 || key == 303) && current instanceof ToggleItem) {
            if (current == musicToggle)
                if (musicToggle.value == 1)
                    FoofaMidlet.playSound(0);
                else
                    FoofaMidlet.stopSound();
        }

        if (key != 299 && key != 304) {
            currentMenu.keyPressed(key);
        } else {
            // In the ranking menu, confirm opens the ranking view for the highlighted hill, using
            // the menu's selected index as the hill number.
            if (currentMenu == rankingMenu && rankingFocus) {
                viewingRanking = true;
                lastPanelSize = 0;
                scrollY = 0;
                selectedHill = currentMenu.selectedIndex;
                return;
            }

            if (current == startItem) {
                currentMenu = gameMenu;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                resetScrollOffsets();
                return;
            }

            // The single-hill and tournament menus open with item 2 (confirm) selected. The scroll
            // offset is moved back by one text row plus gap.
            if (current == singleHillItem) {
                resetScrollOffsets();
                currentMenu = singleHillMenu;
                currentMenu.select(2);
                currentMenu.scrollOffset = -(rowGap + 2);
                currentMenu.show();
                return;
            }

            // After one tournament has been played, choosing the tournament item first asks
            // whether to end it.
            if (current == tournamentItem) {
                if (playedOnce > 0) {
                    currentMenu = endTournamentScreen;
                    currentMenu.show();
                    return;
                }

                resetScrollOffsets();
                currentMenu = tournamentMenu;
                currentMenu.select(2);
                currentMenu.scrollOffset = -(rowGap + 2);
                currentMenu.show();
                return;
            }

            if (current == rankingItem) {
                currentMenu = rankingMenu;
                rankingFocus = true;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == resetRecordsItem) {
                currentMenu = resetRecordsScreen;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == optionsItem) {
                currentMenu = optionsMenu;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == helpItem) {
                currentMenu = helpMenu;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == controlsItem) {
                currentMenu = controlsScreen;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == rulesItem) {
                currentMenu = rulesScreen;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == scoringItem) {
                currentMenu = scoringScreen;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == creditsItem) {
                currentMenu = aboutScreen;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            if (current == exitItem) {
                currentMenu = exitScreen;
                currentMenu.select(0);
                currentMenu.scrollOffset = 0;
                currentMenu.show();
                return;
            }

            // Jumper rows are edited in place over the current menu, which stays as currentMenu so
            // that the row list can return to it.
            if (current == jumpersItem) {
                editingRows = true;
                updatePanelHeight();
                scrollAdjust = 0;
                editRow = 0;
                return;
            }

            if (current == moreGamesItem) {
                GameController.screenMode = 1;
                messageOffset = 0;
                return;
            }

            if (current == languageItem) {
                choosingLanguage = true;
                GameController.languageChoiceForced = false;
                resetScrollOffsets();
                return;
            }

            // confirmItem serves both setup menus. Single-hill refuses locked hills. Tournament
            // starts a new session through leaveGame(false). Single-hill resets and shows the game
            // screen directly.
            if (current == confirmItem) {
                if (currentMenu == singleHillMenu && !hillItems[selectedHill].unlocked) {
                    currentMenu = lockedHillScreens[selectedHill - 10];
                    currentMenu.scrollOffset = 0;
                    currentMenu.show();
                    return;
                }

                animating = false;
                FoofaMidlet.stopSound();
                GameController.saveSettings();

                if (currentMenu == tournamentMenu) {
                    playedOnce = 1;
                    leaveGame(false);
                    FoofaMidlet.stopSound();
                    return;
                }

                game.gameScreen.reset(true, false);
                game.show(game.gameScreen);
                return;
            }

            if (current instanceof ToggleItem) {
                ((ToggleItem) current).toggle();
                return;
            }
        }
    }

    /**
     * Shows the game screen. With false it clears the session, selects hill 0 and restarts play.
     * With true it flags the pending exit and finishes the running session.
     */
    private static void leaveGame(boolean endTournament) {
        animating = false;
        game.show(game.gameScreen);

        if (!endTournament) {
            GameSettings.sessionActive = false;
            selectedHill = 0;
            game.gameScreen.restart(true, false);
        } else {
            GameSettings.exitPending = true;
            GameSettings.finish();
        }
    }

    /**
     * Returns every place on every hill to the placeholder name with an empty result.
     */
    public static void resetHighScores() {
        for (int i = 0; i < 14; ++i)
            for (int j = 0; j < 5; ++j) {
                highScoreTable[i][j][0] = TextUtil.texts[102][0];
                highScoreTable[i][j][1] = "";
            }
    }

    /**
     * Refills the placeholder name only for places with no result. It runs after a language change
     * so that empty places show the new language's text.
     */
    public static void clearEmptyScores() {
        for (int i = 0; i < 14; ++i)
            for (int j = 0; j < 5; ++j)
                if (highScoreTable[i][j][1].compareTo("") == 0) {
                    highScoreTable[i][j][0] = TextUtil.texts[102][0];
                    highScoreTable[i][j][1] = "";
                }
    }

    /**
     * Builds a request path from the top name, the hill index and the score written as whole
     * points, a dot and tenths, so 1234 becomes 123.4. It then runs the loader on its own thread.
     * With no result it reports an empty reply at once, and update then shows errorScreen.
     */
    private void startLoader() {
        // a hill with no result has nothing to send
        if (highScoreTable[selectedHill][0][1].length() == 0) {
            setResult("");
            return;
        }

        String name = highScoreTable[selectedHill][0][0];
        int points = Integer.parseInt(TextUtil.split(highScoreTable[selectedHill][0][1], ' ')[1]);

        loader = new ScoreLoader(game, "MAXX/R/" + name + "/SkiJumping2008_" + selectedHill + "/" + points / 10 + "." + points % 10);
        loaderThread = new Thread(loader);
        loaderThread.start();
    }

    /**
     * Synchronized so the flag and text are set together. update reads them on its next tick.
     */
    public final synchronized void setResult(String result) {
        pendingResult = result;
        resultPending = true;
    }

    /**
     * In the ranking view, confirm asks whether to send, and back returns to the menu. 302 and 303
     * cycle through the hills with wrap-around and reset the scroll. 301 and 300 scroll only when
     * paint flagged rows beyond the window. The scroll is clamped to -(3 * rowGap + 4) at one end
     * and 0 at the other, so at rowGap 10 the steps are 12 with a limit of -34.
     */
    private static void handleRankingKey(int key) {
        if (key == 304 || key == 299) {
            viewingRanking = false;
            scrollY = 0;
            currentMenu = sendQuestionScreen;
            currentMenu.show();
            return;
        }

        if (key == 305) {
            viewingRanking = false;
            currentMenu.show();
            return;
        }

        if (key == 302) {
            selectedHill--;

            if (selectedHill < 0)
                selectedHill = 13;

            scrollY = 0;
        } else if (key == 303) {
            selectedHill++;

            if (selectedHill >= 14)
                selectedHill = 0;

            scrollY = 0;
        } else {
            if (key == 301 && canScrollUp) {
                scrollY -= rowGap + 2;

                if (scrollY < -(rowGap * 3 + 4))
                    scrollY = -(rowGap * 3 + 4);

                return;
            }

            if (key != 300 || !canScrollDown)
                return;

            scrollY += rowGap + 2;

            if (scrollY > 0)
                scrollY = 0;
        }
    }

    /**
     * Multi-tap name entry for jumper editRow. Confirm keeps the text, and back or clear deletes
     * one letter or cancels when the name is empty. Digit keys 2 to 9 cycle letters.
     * jumperNames[editRow] is rebuilt after each change so that the row shows the text and cursor
     * live.
     */
    private void handleNameKey(int key, int keyCode) {
        if (key == 304) {
            if (nameLength + (currentKey + 1) > 0) {
                editingJumper = true;
                typingName = false;
                updatePanelHeight();

                // Counts the pending letter if there is one. At six committed letters no slot is
                // left for the pending letter, so the count stays 6, which the next check restores
                // for the no-pending case. For example, 3 committed plus 1 pending gives 4.
                int length = nameLength + ((currentKey != -1 ? 1 : 0) - (nameLength == 6 ? 1 : 0));

                if (currentKey == -1 && nameLength == 6)
                    ++length;

                jumperNames[editRow] = new String(nameChars, 0, length);
            }
        } else if (key == 305 || key == 306) {
            if (nameLength + (currentKey + 1) > 0) {
                // With a letter still pending only that letter is discarded. Otherwise the last
                // committed letter is removed. The slot after it is blanked as well, to erase the
                // old cursor.
                if (letterTimer == 0)
                    --nameLength;

                if (nameLength + 1 < nameChars.length)
                    nameChars[nameLength + 1] = ' ';

                nameChars[nameLength] = ' ';
                letterTimer = 0;
                letterIndex = 0;
                currentKey = -1;
                jumperNames[editRow] = new String(nameChars);
            } else {
                editingJumper = true;
                typingName = false;
                updatePanelHeight();
                jumperNames[editRow] = nameBackup;
            }
        } else if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3 ||
                keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5 ||
                keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM7 ||
                keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9) {
            // A different key commits any pending letter while there is room, then starts at the
            // first letter of the new key. The same key advances to the next letter and wraps
            // around, so pressing 2 twice gives 'B'. Each press resets the 10-tick commit timer.
            if (currentKey != keyCode - Canvas.KEY_NUM2) {
                if (letterTimer > 0 && nameLength < 6)
                    ++nameLength;

                letterTimer = 10;
                letterIndex = 0;
                currentKey = keyCode - Canvas.KEY_NUM2;
            } else {
                letterIndex++;

                if (letterIndex >= keyLetters[currentKey].length())
                    letterIndex = 0;

                letterTimer = 10;
            }

            // At six letters nothing more is written, so further presses only restart the timer.
            if (nameLength < 6)
                nameChars[nameLength] = keyLetters[currentKey].charAt(letterIndex);

            jumperNames[editRow] = new String(nameChars);
        }
    }

    /**
     * Moves through jumper rows 0 to 7, clamped at both ends. 302 and 303 flip the active flag,
     * and confirm opens the jumper editor for the row. Back leaves the list, first forcing slot 0
     * active and showing a notice when no slot is active, then saves the settings.
     */
    private void handleRowKey(int key) {
        if (key == 300) {
            if (editRow > 0)
                editRow--;
            else
                editRow = 0;
        } else if (key == 301) {
            if (editRow < 7)
                editRow++;
            else
                editRow = 7;
        } else if (key == 305) {
            boolean hasSelection = false;

            for (int i = 0; i < 50; ++i)
                if (jumperActive[i])
                    hasSelection = true;

            if (hasSelection) {
                editingRows = false;
            } else {
                // The notice returns to whichever setup menu the rows were opened from.
                noActiveJumperScreen.parent = (currentMenu == singleHillMenu ? singleHillMenu : tournamentMenu);
                jumperActive[0] = true;
                editingRows = false;
                currentMenu = noActiveJumperScreen;
                currentMenu.show();
            }

            currentMenu.show();
            GameController.saveSettings();
        } else if (key == 304 || key == 299) {
            canScrollUp = false;
            canScrollDown = false;
            editingJumper = true;
            game.gameScreen.previewColor(suitColours[editRow]);
            resetScrollOffsets();
            editField = 0;
            editingRows = false;
        } else if (key == 302 || key == 303) {
            jumperActive[editRow] = !jumperActive[editRow];
        }
    }

    /**
     * Up and down wrap the field between 0 and 2, and back returns to the row list. Confirm starts
     * typing on the name, advances the colour, or flips the active flag. Left and right step the
     * colour either way or flip the flag.
     */
    private void handleEditKey(int key) {
        if (key == 300) {
            if (editField > 0) {
                editField--;
                return;
            }

            editField = 2;
            return;
        } else if (key == 301) {
            if (editField < 2) {
                editField++;
                return;
            }

            editField = 0;
            return;
        } else if (key == 305) {
            editingJumper = false;
            editingRows = true;
            return;
        }

        if (key == 304 || key == 299) {
            // Loads the name into nameChars with '_' as the cursor after it, and keeps the old
            // name for cancelling. The stored name must be at most six characters, because the
            // cursor goes at index length of the seven-slot array.
            if (editField == 0) {
                editingJumper = false;
                typingName = true;

                int i;
                for (i = 0; i <= 6; ++i)
                    nameChars[i] = ' ';

                for (i = 0; i < jumperNames[editRow].length(); ++i)
                    nameChars[i] = jumperNames[editRow].charAt(i);

                nameChars[jumperNames[editRow].length()] = '_';
                nameLength = jumperNames[editRow].length();
                currentKey = -1;
                letterIndex = 0;
                nameBackup = jumperNames[editRow];
                jumperNames[editRow] = new String(nameChars);
                letterTimer = 0;
                return;
            }

            if (editField == 1) {
                suitColours[editRow]++;

                if (suitColours[editRow] >= 6)
                    suitColours[editRow] = 0;

                game.gameScreen.previewColor(suitColours[editRow]);
                return;
            }

            if (editField == 2) {
                jumperActive[editRow] = !jumperActive[editRow];
                return;
            }
        } else if (key == 302 || key == 303) {
            if (editField == 1) {
                // Left steps back and right forward, wrapping within 0 to 5. Colour 0 minus one
                // becomes 5.
                suitColours[editRow] += (key == 302 ? -1 : 1);

                if (suitColours[editRow] >= 6) {
                    suitColours[editRow] = 0;
                } else if (suitColours[editRow] < 0) {
                    suitColours[editRow] = 5;
                }

                game.gameScreen.previewColor(suitColours[editRow]);
            }

            if (editField == 2)
                jumperActive[editRow] = !jumperActive[editRow];
        }
    }

    /**
     * Moves the language cursor, clamped to the list. Back leaves unless the choice is forced.
     * Confirm loads the chosen language, refreshes the placeholder score names, resizes the panel
     * for the new texts and saves the settings.
     */
    private void handleLanguageKey(int key) {
        previousCursor = languageCursor;
        int languageCount = TextUtil.languageCount();

        if (key == 300) {
            if (languageCursor > 0) {
                languageCursor--;
                return;
            }

            languageCursor = 0;
        } else if (key == 301) {
            if (languageCursor < languageCount - 1) {
                languageCursor++;
                return;
            }

            languageCursor = languageCount - 1;
        } else {
            if (key == 305) {
                if (GameController.languageChoiceForced)
                    return;

                languageCursor = previousCursor;
                choosingLanguage = false;
                currentMenu.show();
                return;
            }

            if (key == 304 || key == 299) {
                TextUtil.loadLanguage(GameController.context, languageCursor);
                clearEmptyScores();
                choosingLanguage = false;
                GameController.languageChoiceForced = false;
                updatePanelHeight();
                currentMenu.show();
                GameController.saveSettings();
            }
        }
    }

    /**
     * One game tick. It runs the next intro loading step, continues the bounce, times out the
     * pending letter and blinks the cursor, cycles the sending dots, and swaps to the saved or
     * error screen once a loader result is pending. It then ticks the current menu.
     */
    public final void update() {
        if (introActive) {
            loadStep(introFrame++);
        }

        // Keeps scrolling by the selected item's height while that item reports position -1, until
        // it becomes visible.
        if (bouncing && currentMenu.getSelected().position == -1) {
            menuOffset = -100;
            currentMenu.scrollOffset -= currentMenu.getSelected().height;
            currentMenu.show();
        } else {
            bouncing = false;

            if (menuOffset < -50)
                menuOffset = 0;
        }

        if (typingName) {
            if (letterTimer > 0) {
                letterTimer--;

                // When the timer runs out the letter is committed, and the next digit press starts
                // a fresh letter.
                if (letterTimer == 0) {
                    if (nameLength < 6)
                        nameLength++;

                    currentKey = -1;
                    letterIndex = 0;
                }
            }

            // The cursor blinks only while no letter is pending. The tick counter advances only in
            // that case too, because of the short circuit, and the slot flips between '_' and ' '
            // every fourth tick.
            if (currentKey == -1 && blinkTick++ % 4 == 0)
                if (nameLength <= 6)
                    if (nameChars[nameLength] == '_')
                        nameChars[nameLength] = ' ';
                    else
                        nameChars[nameLength] = '_';

            jumperNames[editRow] = new String(nameChars);
        }

        if (currentMenu == sendingScreen) {
            sendingDots += ".";

            // The fifth dot is never shown. Four dots plus one make five, and the string resets to
            // empty.
            if (sendingDots.compareTo(".....") == 0)
                sendingDots = "";
        }

        if (resultPending) {
            slide = 150;

            // Any reply other than this exact text, including the empty reply from startLoader,
            // leads to errorScreen.
            if (pendingResult.compareTo("INF/Wynik zostal wprowadzony.") == 0)
                currentMenu = savedScreen;
            else
                currentMenu = errorScreen;

            currentMenu.show();
            resultPending = false;
        }

        currentMenu.tick();
    }

    public final void handleKeyRepeat(int key) {
        if (currentMenu instanceof OptionMenu)
            currentMenu.keyRepeated(key);
    }

    /**
     * Places row i at -rowWidth - 25i, so each row starts off-screen one frame behind the row
     * above it. With rowWidth 100, row 0 lands after 4 frames of +25 and row 2 after 6.
     */
    public static void resetScrollOffsets() {
        for (int i = 0; i < visibleRows; ++i) {
            rowOffsets[i] = -rowWidth - i * 25;
        }

        animating = true;
    }

    /**
     * Reports where screen y lies relative to the opened part of the panel. 0 means inside, 1 at
     * or above the top edge, and -1 at or below the bottom edge less its sprite. Outside the panel
     * in compact mode it returns 3, and outside the panel in normal mode the three checks cover
     * every y.
     */
    private static int hitTest(int y) {
        if (GameSettings.compactPanel) {
            if (58 - GameSettings.panelHalfHeight + 3 < y && 58 + GameSettings.panelHalfHeight - 3 > y)
                return 0;
        } else {
            if (panelTop + (panelHeight >> 1) - slideDistance < y && panelTop + (panelHeight >> 1) + slideDistance - 3 - sprites.images[11].getHeight() > y)
                return 0;

            if (panelTop + (panelHeight >> 1) - slideDistance >= y)
                return 1;

            if (panelTop + (panelHeight >> 1) + slideDistance - 3 - sprites.images[11].getHeight() <= y)
                return -1;
        }

        return 3;
    }

    /**
     * Draws the pop-up panel opening from its centre. The opened half-height is 150 - slide,
     * capped at 3 plus half the height, and reaching the cap ends the animation. For a 34-pixel
     * panel the cap is 20, so a step of 5 opens it in 4 frames.
     */
    private void paintPanel(Graphics g, int panelHeight) {
        if (currentMenu instanceof OptionMenu || GameController.screenMode == 1 || GameController.screenMode == 2 || GameController.screenMode == 3 || viewingRanking) {
            // A new height restarts the animation and picks the step, 2 for up to 10 pixels and 8
            // for more than 40.
            if (panelHeight != lastPanelSize) {
                animating = true;

                if (panelHeight <= 10)
                    scrollStep = 2;
                else if (panelHeight <= 20)
                    scrollStep = 4;
                else if (panelHeight <= 30)
                    scrollStep = 5;
                else if (panelHeight <= 40)
                    scrollStep = 7;
                else
                    scrollStep = 8;

                lastPanelSize = panelHeight;
            }

            slideDistance = 150 - slide;

            if (slideDistance >= 3 + panelHeight / 2) {
                slideDistance = 3 + panelHeight / 2;
                animating = false;
            }

            int top = panelTop + (panelHeight >> 1);
            int width = panelWidth;
            int left = 64 - width / 2;
            int pt1y = top - slideDistance;
            // An odd height adds one pixel below the centre, so the full height is drawn.
            int pt2y = top + slideDistance + ((panelHeight & 1) == 0 ? 0 : 1);
            g.setColor(0xFFFFFF);
            g.fillRect(left + 1, pt1y, width - 2, pt2y - pt1y);
            g.setColor(0x000000);
            g.drawLine(left + 1, pt1y, left + 1, pt2y);
            g.drawLine(left + width - 2, pt1y, left + width - 2, pt2y);
            g.drawImage(sprites.images[10], 64 - width / 2, top - slideDistance - sprites.images[10].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites.images[11], 64 - width / 2, top + slideDistance + ((panelHeight & 1) == 0 ? 0 : 1), Graphics.TOP | Graphics.LEFT);

            if (slide > 0)
                slide -= scrollStep;
            else
                animating = false;
        }
    }

    /**
     * Pop-ups and the ranking view are centred in the space between title and footer. List views
     * start one row above the screen centre line.
     */
    static void layoutPanel() {
        if ((currentMenu instanceof OptionMenu || viewingRanking) && !choosingLanguage) {
            panelTop = titleHeight + (116 - titleHeight - footerHeight) / 2 - panelHeight / 2;
        } else {
            panelTop = 58 - sprites.images[6].getHeight();
        }

        if (editingRows || editingJumper) {
            panelTop += scrollAdjust;
        }
    }

    /**
     * Tiles the top and bottom edge sprites across the width and the side sprites down the height,
     * then puts the four corner sprites over the ends.
     */
    public static void paintBackground(Graphics g) {
        int posX = 0;

        while (posX < 128) {
            g.drawImage(sprites.images[16], posX, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites.images[18], posX, 116, Graphics.BOTTOM | Graphics.LEFT);
            posX += sprites.images[16].getWidth();
        }

        int posY = 0;

        while (posY < 116) {
            g.drawImage(sprites.images[19], 0, posY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites.images[17], 128, posY, Graphics.TOP | Graphics.RIGHT);
            posY += sprites.images[19].getHeight();
        }

        g.drawImage(sprites.images[15], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(sprites.images[12], 128, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(sprites.images[14], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(sprites.images[13], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws the intro alone while loading. Otherwise it draws the game screen behind, the frame
     * and title, then exactly one view chosen by the mode flags, followed by the soft-key sprites
     * and scroll markers from this frame's flags.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 128, 116);

        if (introActive) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 116);
            int y = 58 - (GameController.logoImage.getHeight() >> 1);
            GameController.drawIntro(g, introFrame, 12, 64, y);
            return;
        }

        game.gameScreen.paint(g);
        paintBackground(g);
        g.drawImage(sprites.images[23], 64, 1, Graphics.TOP | Graphics.HCENTER);

        if (!choosingLanguage && !viewingRanking && GameController.screenMode != 1 && GameController.screenMode != 2 && GameController.screenMode != 3)
            paintPanel(g, panelHeight);

        canScrollUp = false;
        canScrollDown = false;
        showScrollBar = false;

        // The ranking panel holds five text rows. The translation includes scrollY, and each row
        // is drawn only while hitTest puts it inside the opened panel. Rows clipped at either edge
        // set the matching scroll flag once the animation is over.
        if (viewingRanking) {
            panelHeight = 5 * rowGap + 2;
            layoutPanel();
            paintPanel(g, panelHeight);
            g.translate(0, panelTop + scrollY - 3);

            if (!animating)
                showScrollBar = true;

            int halfWidth = panelWidth >> 1;
            int hit = hitTest(g.getTranslateY() + 1);

            if (hit == 0)
                hillItems[selectedHill].paint(g, true);

            if (hit == -1 && !animating)
                canScrollUp = true;

            if (hit == 1 && !animating)
                canScrollDown = true;

            // scrollY is already in the translation, so the rows move with the header
            g.translate(0, 2 * rowGap);

            for (int i = 0; i < 5; ++i) {
                hit = hitTest(g.getTranslateY() + 1);

                if (hit == 0) {
                    TextUtil.drawString((i + 1) + ". ", 69 - halfWidth + GameSettings.textShiftX, 0, 0, -1, g, Graphics.RIGHT);
                    TextUtil.drawString(highScoreTable[selectedHill][i][0], 69 - halfWidth + GameSettings.textShiftX, 0, 0, -1, g, Graphics.LEFT);
                }

                // an empty place has no result to show
                if (hit == 0 && highScoreTable[selectedHill][i][1].length() > 0) {
                    // The result's second token holds the points in tenths, shown with a comma, so
                    // 1234 becomes " 123,4", right-aligned against the panel edge.
                    int score = Integer.parseInt(TextUtil.split(highScoreTable[selectedHill][i][1], ' ')[1]);
                    String scoreStr = " " + score / 10 + "," + score % 10;
                    TextUtil.drawString(scoreStr, 59 + halfWidth - TextUtil.stringWidth(scoreStr, 0, -1), 0, 0, -1, g, Graphics.LEFT);
                }

                if (hit == -1 && !animating)
                    canScrollUp = true;

                if (hit == 1 && !animating)
                    canScrollDown = true;

                g.translate(0, rowGap + 2);
            }

            g.translate(-g.getTranslateX(), -g.getTranslateY());
        } else if (editingRows) {
            layoutPanel();
            g.translate(0, panelTop);

            // Keeps editRow in the window, moving rowScroll just enough when the cursor passes
            // either end. Eight rows is the size of the jumper list.
            if (8 >= visibleRows) {
                if (editRow >= rowScroll + visibleRows)
                    rowScroll = editRow - visibleRows + 1;
                else if (editRow < rowScroll)
                    rowScroll = editRow;
            }

            int offsetIndex = 0;

            // During the slide-in each row is moved to its own x offset, which advances 25 pixels
            // and clamps at 0. The animation ends when the last visible row, or row 8, has landed
            // at x 0.
            if (animating) {
                for (int idx = rowScroll; idx < visibleRows + rowScroll; ++idx) {
                    g.translate(rowOffsets[offsetIndex] - g.getTranslateX(), 0);
                    rowOffsets[offsetIndex] += 25;

                    if (rowOffsets[offsetIndex] > 0)
                        rowOffsets[offsetIndex] = 0;

                    g.drawImage(sprites.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                    TextUtil.drawString(jumperNames[idx], 2, MenuItem.textOffsetY, 0, -1, g, 0);

                    // Inactive names get the stroke pattern repeated across the text width,
                    // clipped to exactly that width. The full-screen clip is restored afterwards.
                    if (!jumperActive[idx]) {
                        int iconW = strokeImage.getWidth();
                        int textW = TextUtil.stringWidth(jumperNames[idx], 0, -1);
                        int repeats = textW / iconW + 1;
                        g.setClip(2, MenuItem.textOffsetY + 1, textW, rowGap);

                        for (int k = 0; k < repeats; ++k) {
                            g.drawImage(strokeImage, 2 + iconW * k, MenuItem.textOffsetY + 1, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setClip(0, 0, 128, 116);
                    }

                    if ((idx + 1 == visibleRows + rowScroll || idx + 1 == 8) && g.getTranslateX() == 0)
                        animating = false;

                    g.translate(0, startItem.height);

                    ++offsetIndex;
                }
            } else {
                showScrollBar = true;

                for (int idx = rowScroll; idx < visibleRows + rowScroll; ++idx) {
                    if (editRow == idx)
                        g.drawImage(sprites.images[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(sprites.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);

                    TextUtil.drawString(jumperNames[idx], 2, MenuItem.textOffsetY, 0, -1, g, 0);

                    if (!jumperActive[idx]) {
                        int iconW = strokeImage.getWidth();
                        int textW = TextUtil.stringWidth(jumperNames[idx], 0, -1);
                        int repeats = textW / iconW + 1;
                        g.setClip(2, MenuItem.textOffsetY + 1, textW, rowGap);

                        for (int k = 0; k < repeats; ++k) {
                            g.drawImage(strokeImage, 2 + iconW * k, MenuItem.textOffsetY + 1, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setClip(0, 0, 128, 116);
                    }

                    // canScrollUp means rows exist below the window and canScrollDown means rows
                    // above it, matching the keys handled in handleRowKey.
                    if (rowScroll < 8 - visibleRows)
                        canScrollUp = true;

                    if (rowScroll > 0)
                        canScrollDown = true;

                    g.translate(0, startItem.height);
                }
            }
        } else if (choosingLanguage) {
            layoutPanel();
            int languageCount = TextUtil.languageCount();

            // The same window logic as the jumper rows, applied only when the language count fills
            // the window. Both loops also stop at the last language.
            if (languageCount >= visibleRows) {
                if (languageCursor >= languageScroll + visibleRows)
                    languageScroll = languageCursor - visibleRows + 1;
                else if (languageCursor < languageScroll)
                    languageScroll = languageCursor;
            }

            g.translate(0, panelTop);
            canScrollUp = false;
            canScrollDown = false;
            int offsetIndex = 0;

            if (animating) {
                for (int idx = languageScroll; idx < visibleRows + languageScroll && idx < languageCount; ++idx) {
                    g.translate(rowOffsets[offsetIndex] - g.getTranslateX(), 0);
                    rowOffsets[offsetIndex] += 25;

                    if (rowOffsets[offsetIndex] > 0)
                        rowOffsets[offsetIndex] = 0;

                    g.drawImage(sprites.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                    TextUtil.drawString(TextUtil.languages[idx][0], 2, MenuItem.textOffsetY, 0, -1, g, 0);

                    if ((idx + 1 == visibleRows || idx + 1 == TextUtil.languageCount()) && g.getTranslateX() == 0)
                        animating = false;

                    g.translate(0, startItem.height);

                    ++offsetIndex;
                }
            } else {
                for (int idx = languageScroll; idx < visibleRows + languageScroll && idx < languageCount; ++idx) {
                    if (languageCursor == idx)
                        g.drawImage(sprites.images[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(sprites.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);

                    TextUtil.drawString(TextUtil.languages[idx][0], 2, MenuItem.textOffsetY, 0, -1, g, Graphics.LEFT);

                    if (visibleRows + languageScroll < languageCount)
                        canScrollUp = true;

                    if (languageScroll > 0)
                        canScrollDown = true;

                    g.translate(0, startItem.height);
                }
            }
        } else if (editingJumper || typingName) {
            layoutPanel();
            g.translate(0, panelTop);

            if (editField > 0 && !animating)
                showScrollBar = true;

            // Draws the name, colour and active fields as three rows, with the same slide-in as
            // the lists. Field 2 shows option text 14 or 15 depending on the active flag.
            for (int f = 0; f < 3; ++f) {
                if (animating) {
                    g.translate(rowOffsets[f] - g.getTranslateX(), 0);
                    rowOffsets[f] += 25;

                    if (rowOffsets[f] > 0)
                        rowOffsets[f] = 0;
                }

                if (editField == f && !animating)
                    g.drawImage(sprites.images[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(sprites.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, 128, 116);

                if (f == 0) {
                    TextUtil.drawString(jumperNames[editRow], 2, MenuItem.textOffsetY, 0, -1, g, Graphics.LEFT);
                } else if (f == 1) {
                    TextUtil.drawText(25, 0, 2, MenuItem.textOffsetY, g, Graphics.LEFT);
                } else if (f == 2) {
                    TextUtil.drawTextWithOption(26, 0, "", jumperActive[editRow] ? 14 : 15, 0, 2, MenuItem.textOffsetY, 0, -1, g, Graphics.LEFT);
                }

                if ((f + 1 == visibleRows || f + 1 == 3) && g.getTranslateX() == 0)
                    animating = false;

                g.translate(0, startItem.height);
            }

            // Steps back up two rows and opens the clip 20 pixels upward, so the jumper preview
            // can be drawn beside the fields and extend above them.
            g.translate(0, -(startItem.height * 2));
            g.setClip(0, -20, 128, 116);
            GameSettings.animFrame = GameSettings.jumperAnim.nextFrame(25, ++GameSettings.animFrame, 0);
            GameSettings.jumperAnim.drawFrame(25, GameSettings.animFrame, 93, startItem.height, 0, g);
        } else {
            if (GameController.screenMode == 0) {
                currentMenu.paint(g, 0, panelTop);
            } else if (GameController.screenMode == 1 || GameController.screenMode == 2 || GameController.screenMode == 3) {
                paintPromos(g);
            }

            if (currentMenu == sendingScreen)
                TextUtil.drawTextWithSuffix(137, 0, sendingDots, 64, panelTop, 0, 0, g, Graphics.HCENTER);
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 128, 116);

        if (currentMenu != sendingScreen && GameController.screenMode == 0) {
            // && binds tighter than ||, so only the music question is skipped while choosing a
            // language. The other four confirmation screens always get both soft keys.
            if (currentMenu == exitScreen || currentMenu == sendQuestionScreen || currentMenu == endTournamentScreen || currentMenu == resetRecordsScreen || currentMenu == musicQuestionScreen && !choosingLanguage) {
                g.drawImage(sprites.images[8], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(sprites.images[0], (sprites.images[8].getWidth() >> 1) - 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(sprites.images[9], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(sprites.images[1], 128 - (sprites.images[9].getWidth() >> 1) + 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (currentMenu == mainMenu || choosingLanguage && GameController.languageChoiceForced) {
                g.drawImage(sprites.images[8], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(sprites.images[0], (sprites.images[8].getWidth() >> 1) - 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (!viewingRanking && !(currentMenu instanceof OptionMenu) && !editingRows && !editingJumper && typingName) {
                // While typing, the confirm key appears only when there is some text. Otherwise
                // only the right key is shown.
                if (nameLength + (currentKey + 1) > 0) {
                    g.drawImage(sprites.images[8], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(sprites.images[0], (sprites.images[8].getWidth() >> 1) - 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(sprites.images[9], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawImage(sprites.images[3], 128 - (sprites.images[9].getWidth() >> 1) + 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(sprites.images[9], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawImage(sprites.images[1], 128 - (sprites.images[9].getWidth() >> 1) + 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                if (viewingRanking) {
                    g.drawImage(sprites.images[8], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(sprites.images[5], (sprites.images[8].getWidth() >> 1) - 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (!(currentMenu instanceof OptionMenu)) {
                    g.drawImage(sprites.images[8], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(sprites.images[0], (sprites.images[8].getWidth() >> 1) - 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
                }

                g.drawImage(sprites.images[9], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(sprites.images[2], 128 - (sprites.images[9].getWidth() >> 1) + 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        if (canScrollUp)
            g.drawImage(sprites.images[22], 64, 116 - sprites.images[22].getHeight() - 4, Graphics.TOP | Graphics.HCENTER);

        if (canScrollDown)
            g.drawImage(sprites.images[21], 64, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.BOTTOM | Graphics.HCENTER);

        if (showScrollBar) {
            g.drawImage(sprites.images[24], 58, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(sprites.images[25], 71, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    /**
     * Modes 1 and 2 show the current promo text in a one-line panel. Mode 3 shows a four-line
     * panel with the wrapped link message and its scroll markers.
     */
    private void paintPromos(Graphics g) {
        if (GameController.screenMode != 3) {
            panelHeight = rowGap;
            panelTop = titleHeight + (116 - titleHeight - footerHeight) / 2 - panelHeight / 2;
            paintPanel(g, panelHeight);

            if (game.promoTexts[game.promoIndex] != null && hitTest(panelTop + 1) == 0)
                TextUtil.drawString(game.promoTexts[game.promoIndex], 64, panelTop, 0, -1, g, Graphics.HCENTER);
        } else {
            panelHeight = 4 * rowGap + 6;
            // Clearing lastPanelSize every frame makes paintPanel set animating again, so the
            // message waits until the panel is fully open before it is drawn.
            lastPanelSize = 0;
            panelTop = titleHeight + (116 - titleHeight - footerHeight) / 2 - panelHeight / 2;
            paintPanel(g, panelHeight);
            String url;

            try {
                url = FoofaMidlet.instance.getAppProperty("MoreGames");
            } catch (Exception e) {
                url = "";
            }

            // A missing property or a failed lookup both leave an empty link, so the message still
            // shows its heading.
            if (url == null)
                url = "";

            if (!animating)
                messageLines = TextUtil.drawWrapped(TextUtil.getText(142, 0) + ":\n" + url, 64, messageOffset, 0, panelTop, 120, 42, g, Graphics.HCENTER, 2, 0, -1);
        }

        if (GameController.screenMode != 3) {
            g.drawImage(sprites.images[8], 0, 116, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(sprites.images[5], (sprites.images[8].getWidth() >> 1) - 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (GameController.screenMode == 1 || GameController.screenMode == 3) {
            g.drawImage(sprites.images[9], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(sprites.images[2], 128 - (sprites.images[9].getWidth() >> 1) + 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (GameController.screenMode == 2) {
            g.drawImage(sprites.images[9], 128, 116, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(sprites.images[1], 128 - (sprites.images[9].getWidth() >> 1) + 1, 116, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (GameController.screenMode == 1 && game.promoCount > 1) {
            g.drawImage(sprites.images[22], 64, 116 - sprites.images[22].getHeight() - 4, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(sprites.images[21], 64, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(sprites.images[24], 58, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(sprites.images[25], 71, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.VCENTER | Graphics.LEFT);
        } else if (GameController.screenMode == 3) {
            // Text runs past the 42-pixel window when its lines and gaps plus the offset exceed
            // 42. At rowGap 10, five lines give 58, and two upward steps of 12 bring that to 34.
            if (messageLines * rowGap + (messageLines - 1) * 2 + messageOffset > 42)
                g.drawImage(sprites.images[22], 64, 116 - sprites.images[22].getHeight() - 4, Graphics.TOP | Graphics.HCENTER);

            if (messageOffset < 0)
                g.drawImage(sprites.images[21], 64, 116 - sprites.images[21].getHeight() - 4 - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Spreads the game's asset loading over intro frames, one step per tick. Step 0 drops two
     * images and runs garbage collection, step 1 loads the stage, and steps 2 to 7 load resources
     * 0 to 5. Steps 8 to 11 do nothing, step 12 finishes loading and step 13 ends the intro.
     */
    private static void loadStep(int id) {
        switch (id) {
        case 0:
            GameSettings.backgroundAnim.image = null;
            GameSettings.jumperAnim.image = null;
            System.gc();
            break;
        case 1:
            game.gameScreen.loadStage(1);
            break;
        case 2:
            game.gameScreen.loadResource(0);
            GameSettings.jumperAnim.image = GameSettings.animImages[0];
            break;
        case 3:
            game.gameScreen.loadResource(1);
            break;
        case 4:
            game.gameScreen.loadResource(2);
            break;
        case 5:
            game.gameScreen.loadResource(3);
            break;
        case 6:
            game.gameScreen.loadResource(4);
            break;
        case 7:
            game.gameScreen.loadResource(5);
            break;
        case 12:
            game.gameScreen.finishLoading();
            break;
        case 13:
            introActive = false;
            break;
        }
    }

    public final void onShow() {
    }

    public static void loadStrokeImage() {
        strokeImage = sprites.images[20];
    }

    public final void onHide() {
    }
}
