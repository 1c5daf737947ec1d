/*
 * Runs the game's single canvas. It builds the world, its tickers and the timer queue once,
 * switches rooms, and routes menu commands, button presses and world-object events into shared
 * SaveData state. Room changes take two steps: requestState only records a pending state, and the
 * next updateFrame saves or resets main-room state and calls ScriptApi.setLevel. enterRoom clears
 * the world and rebuilds the menus and the scene for a state. Event handlers pick a sprite by
 * writing its index into the static SaveData.currentSlot, otherSlot and parentSlot, then call
 * helpers that read those statics. Group walks raise SpriteManager.groupUseCounts around each loop
 * over SpriteManager.entryLists.
 */
package app.schedule;

import app.Settings;
import app.engine.AudioSettings;
import app.engine.Backdrop;
import app.engine.CityFactory;
import app.engine.CommandListener;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.Command;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TimeUtils;
import app.timer.TimerEvent;
import app.timer.TimerQueue;
import app.ui.Button;
import app.ui.ButtonListener;
import app.ui.ChoiceButton;
import app.ui.Form;
import app.ui.LoadingScreen;
import app.ui.Menu;
import app.ui.Screen;
import platforms.Android.Graphics;
import platforms.Android.Launcher;
import platforms.text.Engine;
import platforms.text.TextLayout;

import java.io.IOException;
import java.util.Stack;

/**
 * Uses inherited screen size, the screen stack (setScreen, popScreen, currentScreen), the frame
 * counters and the lock that onPause and onResume synchronize on. It receives both Command events
 * and Button presses.
 */
public final class MainCanvas extends Settings
        implements CommandListener, ButtonListener {

    /**
     * Set only by launch. Static helpers such as handleObjectEvent and the preload methods reach
     * the world and the frame clock through it, so they throw a NullPointerException if launch has
     * not run yet.
     */
    public static MainCanvas instance;

    /**
     * The room state treated as the main room. enterRoom refreshes and preloads level resources
     * for it, and updateFrame saves or resets game state when a switch starts from it.
     */
    public static int mainRoom = 0;
    /**
     * Vertical margin of the main menu. It is computed lazily as a fifth of screen height, and -1
     * means not yet computed; for example, an 800-pixel-high screen gives 160.
     */
    private static int marginY = -1;

    public static int ticksA = 0;
    public static int ticksB = 0;
    public static int ticksC = 0;
    public static int ticksD = 0;

    public static int unitX = 2880;
    public static int unitY = 2880;

    /**
     * Snapshot written by saveState and copied back by restoreState. The arrays must be at least
     * as long as the SaveData arrays, because arraycopy uses the SaveData lengths; resetGame
     * writes counters 0 to 14, which matches the 15 entries here.
     */
    private static int savedSettingsFlags = 0;
    private static int savedScreenMode = 0;
    /**
     * True while enterRoom tears down and rebuilds the room.
     */
    private static boolean rebuilding = false;
    private static int[] savedGameFlags = new int[2];
    private static int[] savedValues = new int[4];
    private static int[] savedCounters = new int[15];

    /**
     * World and rendering.
     */
    public SpriteManager world;
    /**
     * Same object as world; both names are used in this class.
     */
    private SpriteManager worldView;
    private SceneManager gameController;

    /**
     * Menus and buttons.
     */
    private Button startButton;
    private Form helpForm;
    private Form infoForm;
    private Menu backMenu;
    private LoadingScreen loadingScreen;
    private Menu lobbyMenu;
    private Menu mainMenu;
    private Menu splashMenu;
    private Menu dialogMenu;

    /**
     * Prompt of the dialog currently shown. onButtonPressed compares it with Engine.texts[81] and
     * Engine.texts[128] to decide what confirm and cancel mean, then sets it back to null.
     */
    private String pendingAction;

    private Button playButton;
    private Button settingsButton;
    private Button gameButton;
    private Button helpButton;
    private Button infoButton;
    private Button quitButton;

    private Button restartButton;
    private Button resumeButton;
    private Button confirmButton;
    private Button cancelButton;
    private Button backButton;
    private ChoiceButton soundSlider;
    private ChoiceButton musicSlider;
    private Button saveButton;

    /**
     * Makes enterRoom create the display screen and set the ScaleUtils camera only on its first
     * call.
     */
    private boolean initialized = false;

    /**
     * TimerEvents queued between frames. updateFrame moves each one into the TimerQueue in stack
     * order and then empties the stack; enterRoom drops any events still waiting.
     */
    public Stack pendingEvents = new Stack();

    /**
     * When selectedLevel differs from lastLevel, entering the main room releases level assets and
     * images and preloads the resources of the selected level.
     */
    public int selectedLevel = 0;
    public int lastLevel = 0;
    /**
     * Starts at -1. It is compared with mainRoom and with the entries of blockedRooms, and
     * handleObjectEvent and the resume button request it again.
     */
    public int currentRoom = -1;
    /**
     * -1 means no room change is queued. requestState fills it and updateFrame consumes it.
     */
    private int pendingState = -1;
    private boolean pendingReset = false;
    public int sceneWidth = 0;
    public int sceneHeight = 0;

    /**
     * Background colour passed to world.paint; 0xffffff is white as an RGB value.
     */
    public int clearColor = 0xffffff;
    /**
     * Set by the save command and by requestMenuClose. The next updateFrame pops the overlay
     * screens and clears it.
     */
    private boolean closeMenuPending = false;

    private final int blackColor = -16777216;

    /**
     * Internal state flags.
     */
    private boolean spareFlag = false;
    /**
     * Starts true. While it is false, the open-menu command returns without showing anything.
     */
    private boolean menuReady = true;
    private boolean spareEnabled = true;

    /**
     * When set, the next updateFrame outside the main room shows the loading screen or help form
     * and then clears the flag. The screen is skipped, but the flag still cleared, when the room
     * at the start of that frame is 2.
     */
    private boolean needsLoadScreen = false;
    private boolean needsHelpScreen = false;
    /**
     * Cleared by resetGame and set when the resume button is pressed.
     */
    public boolean gameStarted = false;

    /**
     * onGameEvent matches these Command instances by identity, so only these exact objects trigger
     * their branches. Their labels come from Engine.texts.
     */
    private Command openMenuEvent = new Command(Engine.texts[102], 8);

    private Command menuEvent = new Command(Engine.texts[103], 7);

    private Command cancelEvent = new Command(Engine.texts[104], 8);

    private Command saveEvent = new Command(Engine.texts[62], 2);
    private Command escapeEvent = new Command(Engine.texts[105], 8);

    private Backdrop pendingSound = null;

    /**
     * Rooms in which isRoomAllowed is false. In these rooms the menu cannot be opened, enterRoom
     * does not rebuild the splash and main menus, and onPause starts music instead of opening the
     * menu.
     */
    private int[] blockedRooms = SaveData.objectSets[21];

    /**
     * Construction order: the world view goes into components first, the timer queue is created
     * with the world and this canvas, the five tickers follow, and the queue itself is appended
     * last.
     */
    private MainCanvas(Launcher launcher) {
        super(launcher);

        world = SpriteManager.getInstance();

        worldView = world;
        components.addElement(worldView);

        gameController = new SceneManager(this, worldView);

        // Set up the timer queue for this world.
        TimerQueue.getInstance(world, this);

        components.addElement(new StateTicker(this, worldView));

        components.addElement(new SoundTicker(this, worldView));

        components.addElement(new EventTicker(this, worldView));

        components.addElement(new TickScheduler(this, worldView));

        components.addElement(new FlagTracker(this, worldView));

        components.addElement(TimerQueue.getInstance());

        // SlotScheduler is constructed with this canvas and the world but is not added to
        // components; this class uses its static helpers.
        new SlotScheduler(this, world);
    }

    /**
     * Reads the puzzle state of the sprite at SaveData.currentSlot, which the caller must set. It
     * stops the animation with 34 when that state equals 2880 and with 7 otherwise, and leaves
     * SaveData.currentSprite pointing at that sprite.
     */
    private final void toggleStateA() {
        if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() ==
                        2880) {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 34);
        } else {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 7);
        }
    }

    /**
     * Same state test and animation numbers as toggleStateA; dispatchRoomEvent reaches it through
     * event 4 on type 84.
     */
    private final void toggleStateB() {
        if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() ==
                        2880) {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 34);
        } else {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 7);
        }
    }

    /**
     * Tests bossStates instead of puzzleStates. State 2880 clears SaveData.flags[0] and stops the
     * animation with 24; any other value sets flags[0] to 2880 and stops it with 6, so flags[0]
     * always ends opposite to the tested value.
     */
    private final void toggleAlarm() {
        if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() ==
                        2880) {

            SaveData.flags[0] = 0;

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 24);
        } else {

            SaveData.flags[0] = 2880;

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 6);
        }
    }

    /**
     * Activates the current sprite when its puzzle state equals 2880 and deactivates it otherwise.
     */
    private final void setSwitchState() {
        if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() ==
                        2880) {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.setActorActive(SaveData.currentSprite, true);
        } else {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.setActorActive(SaveData.currentSprite, false);
        }
    }

    /**
     * Same state test and animation numbers as toggleStateA; dispatchRoomEvent reaches it through
     * event 8 on type 70.
     */
    private final void toggleStateC() {
        if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() ==
                        2880) {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 34);
        } else {

            SaveData.currentSprite = worldView.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(worldView, SaveData.currentSprite, 7);
        }
    }

    /**
     * For each active entry of the current slot's tutorial table, sets label 1 of that entry's
     * renderer to Engine.texts[50] and label 0 to the formatted, rounded boss state of the current
     * slot. Every marker therefore shows the same number. Finally the bonus state of the current
     * slot is set to 2880.
     */
    private final void refreshMarkers() {
        int savedOther = SaveData.otherSlot;

        IdTable table =
                        (IdTable) SaveData.tutorialStates.get(SaveData.currentSlot);
        // The table stays locked while it is walked. duplicateBlock and handleObjectEvent replace
        // a table whose lockDepth is above zero with a clone before adding to it, so a locked
        // table is not changed during a walk.
        table.lock();

        for (int i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.otherSlot = table.getSlotId(i);

                worldView.getRenderer(SaveData.otherSlot)
                                .setLabel(1, Engine.texts[50]);

                worldView.getRenderer(SaveData.otherSlot)
                                .setLabel(0,
                                                Engine.format(ScaleUtils
                                                                .roundTicks(((Integer) SaveData.bossStates
                                                                                .get(SaveData.currentSlot))
                                                                                                .intValue())));
            }
        }

        table.unlock();

        SaveData.otherSlot = savedOther;

        SaveData.bonusStates.put(SaveData.currentSlot, new Integer(2880));
    }

    /**
     * Calls refreshPlanetaryBodies for each entry of entry list 79, skipping -1 holes. The group's
     * use count is raised for the duration of the loop and lowered after, clamped at zero.
     * otherSlot is left at the last live entry.
     */
    private static void applyEffectGroup79() {

        IntList list = SpriteManager.entryLists[79];
        SpriteManager.groupUseCounts[79]++;
        for (int i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];

                SlotScheduler
                                .refreshPlanetaryBodies(SaveData.otherSlot);
            }
        }
        SpriteManager.groupUseCounts[79]--;
        if (SpriteManager.groupUseCounts[79] < 0) {
            SpriteManager.groupUseCounts[79] = 0;
        }
    }

    /**
     * Same walk as applyEffectGroup79, over list 85, calling refreshOuterPlanets.
     */
    private static void applyEffectGroup85() {

        IntList list = SpriteManager.entryLists[85];
        SpriteManager.groupUseCounts[85]++;
        for (int i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];

                SlotScheduler.refreshOuterPlanets(SaveData.otherSlot);
            }
        }
        SpriteManager.groupUseCounts[85]--;
        if (SpriteManager.groupUseCounts[85] < 0) {
            SpriteManager.groupUseCounts[85] = 0;
        }
    }

    /**
     * Same walk as applyEffectGroup79, over list 71, calling removeWithGroup70.
     */
    private static void applyEffectGroup71() {

        IntList list = SpriteManager.entryLists[71];
        SpriteManager.groupUseCounts[71]++;
        for (int i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];

                SlotScheduler.removeWithGroup70(SaveData.otherSlot);
            }
        }
        SpriteManager.groupUseCounts[71]--;
        if (SpriteManager.groupUseCounts[71] < 0) {
            SpriteManager.groupUseCounts[71] = 0;
        }
    }

    /**
     * Spawns a sprite of kind 116 at the view position, runs updateObject on it as the current
     * slot, and adds the previously current slot to the new sprite's puzzle table.
     */
    private static void duplicateBlock() {
        int newId = SceneManager.spawnSimpleSprite(116, TimeUtils.viewX(),
                        TimeUtils.viewY(), Integer.MAX_VALUE, false, true);

        int savedSelected = SaveData.currentSlot;
        int savedPrevious = SaveData.parentSlot;

        // The previous selection is pushed into parentSlot so updateObject and the add below see the
        // new block as current and the old one as its source; both are restored after.
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = newId;

        SceneManager.updateObject(newId);

        IdTable table =
                        (IdTable) SaveData.puzzleStates.get(SaveData.currentSlot);
        // A locked table is replaced in puzzleStates by its clone and the clone is fetched back,
        // so the add lands in the stored table without changing one that a walk still holds.
        if (table.lockDepth > 0) {
            SaveData.puzzleStates.put(SaveData.currentSlot,
                            table.clone());

            table = (IdTable) SaveData.puzzleStates.get(SaveData.currentSlot);
        }

        table.addWithScene(SaveData.parentSlot);

        SaveData.currentSlot = savedSelected;
        SaveData.parentSlot = savedPrevious;
    }

    /**
     * Returns whether the current room is allowed.
     */
    private final boolean isRoomAllowed() {
        boolean result = false;

        // Returns false as soon as currentRoom matches an entry and true otherwise, including when
        // the array is empty.
        for (int i = 0; i < blockedRooms.length; i++) {
            if (blockedRooms[i] == currentRoom) {
                return result;
            }
        }

        result = true;

        return result;
    }

    /**
     * Marks the menu as ready for use.
     */
    private void markMenuReady() {
        this.menuReady = true;
    }

    /**
     * Full-screen menu whose left and right commands are both openMenuEvent, so either one goes
     * through the same menu checks in onGameEvent. Title and border are hidden.
     */
    private final void createSplashScreen() {
        splashMenu = new Menu(0, 0, Settings.screenWidth,
                        Settings.screenHeight, 3, 2, 0, instance,
                        TextLayout.instances[0]);

        splashMenu.setLeftCommand(openMenuEvent);

        splashMenu.setRightCommand(openMenuEvent);
        splashMenu.hideTitle();
        splashMenu.hideBorder();

        splashMenu.setListener(this);
    }

    private final void createHelpScreen() {
        // This text is built but not shown; the form gets an empty paragraph.
        String[] paragraph = new String[] {"Love is in the air", "", "Help cupid hit the hearts",
                        " and bring the two lovers ", "together", "", "Created by gamestudio.example"};

        String[] additionalParagraph = new String[] {""};

        helpForm = new Form(Settings.screenWidth,
                        Settings.screenHeight, additionalParagraph, instance,
                        TextLayout.instances[0]);
    }

    /**
     * The loading screen gets the singleton through getInstance rather than this, so it needs
     * launch to have set instance.
     */
    private final void createLoadingScreen() {
        loadingScreen = new LoadingScreen(Settings.screenWidth,
                        Settings.screenHeight, MainCanvas.getInstance(),
                        TextLayout.instances[0]);
    }

    /**
     * Builds the pause menu in this order: quit, sound slider, music slider, save, resume,
     * restart, back. The sliders and saveButton are only added here; createControls must already
     * have created them.
     */
    private final void createMainMenu() {
        // The same lazy initialisation also runs in paintWorld, whichever runs first.
        if (marginY < 0) {
            marginY = screenHeight / 5;
        }

        // The initial box is inset by an eighth of the width on each side and by marginY at top
        // and bottom. On a 480x800 screen this gives x 60, width 360, y 160 and height 480; pack
        // then resizes the menu, and the two setters below centre it.
        mainMenu = new Menu(Settings.screenWidth / 8, marginY,
                        Settings.screenWidth - Settings.screenWidth / 4,
                        Settings.screenHeight - marginY * 2, 2, 1, 7, this,
                        TextLayout.instances[0]);

        quitButton =
                        createButton(mainMenu, Engine.texts[89], false);

        mainMenu.add(soundSlider);
        mainMenu.add(musicSlider);
        mainMenu.add(saveButton);

        resumeButton =
                        createButton(mainMenu, Engine.texts[90], false);

        restartButton =
                        createButton(mainMenu, Engine.texts[91], false);

        backButton = createButton(mainMenu,
                        Engine.texts[103], false);

        mainMenu.pack();

        mainMenu.setY((Settings.screenHeight - mainMenu.getHeight()) / 2);
        mainMenu.setX((Settings.screenWidth - mainMenu.getWidth()) / 2);

        mainMenu.setListener(this);
    }

    /**
     * With boldText true the button gets TextLayout.instances[1] as its second layout, otherwise
     * null. Every button gets this canvas as listener and is appended to the given menu.
     */
    private final Button createButton(Menu menu, String caption,
                    boolean boldText) {
        Button button = null;

        if (!boldText) {
            button = new Button(caption, TextLayout.instances[0], null);
        } else {
            button = new Button(caption, TextLayout.instances[0],
                            TextLayout.instances[1]);
        }

        button.setListener(this);

        menu.add(button);
        return button;
    }

    /**
     * Reacts to an event raised by a world object.
     *
     * @param eventId the event raised.
     * @param object the object raising it.
     */
    public static final void handleObjectEvent(int eventId, CityFactory object) {
        // currentSlot and otherSlot both become the object's index and, unlike in
        // dispatchRoomEvent, are not restored when the method ends.
        SpriteManager world = instance.world;
        SaveData.currentSlot = SaveData.otherSlot = world.indexOfSprite(object);
        // Each block tests its own type and event pair, so one call can run several blocks when
        // the object has more than one of the listed types.
        if (object.hasType((short) 20) && eventId == 13) {
            // A puzzle state of 2880 plays animation 13. Otherwise animation 17 is stopped and the
            // slot is passed to swapGroup36For52.
            if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 2880) {
                SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
                ScriptApi.playAnimation(world, SaveData.currentSprite, 13, true);
            } else {
                SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
                ScriptApi.stopAnimation(world, SaveData.currentSprite, 17);
                SlotScheduler.swapGroup36For52(SaveData.currentSlot);
            }
        }
        if (object.hasType((short) 43) && eventId == 40) {
            ScriptApi.removeSprite(world, SaveData.currentSlot);
        }
        if (object.hasType((short) 55) && eventId == 18) {
            // Adds 28800 to counter 8 before removing the object. Event 19 below adds 144000
            // instead, five times as much.
            SaveData.counters[8] = SaveData.counters[8] + 28800;
            ScriptApi.removeSprite(world, SaveData.currentSlot);
        }
        if (object.hasType((short) 55) && eventId == 19) {
            SaveData.counters[8] = 144000 + SaveData.counters[8];
            ScriptApi.removeSprite(world, SaveData.currentSlot);
        }
        if (object.hasType((short) 66) && eventId == 20) {
            ScriptApi.removeSprite(world, SaveData.currentSlot);
            // Sets Settings.flags to 2880. While counter 10 is still zero, a kind 44 sprite is
            // spawned and placed; otherwise the current room is requested again.
            Settings.flags = 2880;
            if (SaveData.counters[10] == 0) {
                int newId = SceneManager.spawnSprite(44, TimeUtils.viewX(), TimeUtils.viewY(),
                                Integer.MAX_VALUE, false, 5, true);
                int savedSelected = SaveData.currentSlot;
                int savedPrevious = SaveData.parentSlot;
                SaveData.parentSlot = SaveData.currentSlot;
                SaveData.currentSlot = newId;
                SceneManager.updateObject(newId);
                // 2880*w/5760 is half the width in integer math, computed in long so the product
                // cannot overflow int. For a sprite 10000 wide, x is 1152000 - 5000 = 1147000; y
                // is always 144000.
                ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
                                (int) (1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), 144000);
                SlotScheduler.placeLinkedPair(SaveData.currentSlot);
                SaveData.currentSlot = savedSelected;
                SaveData.parentSlot = savedPrevious;
            } else {
                // This only queues the state. The reload happens at the next updateFrame, and the
                // request is dropped if another state is already pending, unless that state is 2.
                instance.requestState(instance.currentRoom);
            }
        }
        if (object.hasType((short) 122) && eventId == 2) {
            ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), false);
        }
        if (object.hasType((short) 122) && eventId == 31) {
            ScriptApi.removeSprite(world, SaveData.currentSlot);
            // Every live member of group 123 is given the removed object's level state, read after
            // removal from levelStates under the same slot.
            IntList list = SpriteManager.entryLists[123];
            SpriteManager.groupUseCounts[123]++;
            for (int i = 0; i < list.size; i++) {
                if (list.items[i] != -1) {
                    SlotScheduler.replaceWithType126IfLevelMatches(SaveData.otherSlot = list.items[i],
                                    ((Integer) SaveData.levelStates.get(SaveData.currentSlot)).intValue());
                }
            }
            SpriteManager.groupUseCounts[123]--;
            if (SpriteManager.groupUseCounts[123] < 0) {
                SpriteManager.groupUseCounts[123] = 0;
            }
        }
        if (object.hasType((short) 124) && eventId == 2) {
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(world, SaveData.currentSprite, 39);
            // Creates a layer sprite of kind 125 from tileSets[106]. While it is set up, it
            // becomes both currentSlot and otherSlot, with the original object as parentSlot.
            int newId = world.addLayer(CityFactory.create(SaveData.tileSets[106], 125, 2, 52, 52,
                            TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
            int savedSelected = SaveData.currentSlot;
            int savedPrevious = SaveData.parentSlot;
            int savedOther = SaveData.otherSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = newId;
            SaveData.otherSlot = newId;
            SceneManager.updateObject(newId);
            // Center the copy on the original object.
            ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot),
                            (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteWidth(world, SaveData.parentSlot) / 5760L
                            - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L + 2880L),
                            (int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L
                            - 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L + 2880L));
            // The copy sits 2880 deeper than the parent. It is then added to the parent's puzzle
            // table, cloned first if locked, and inherits the parent's level state.
            ScriptApi.setSpriteDepth(world, SaveData.currentSprite, (int) (TimeUtils.spriteDepth(world, SaveData.parentSlot) + 2880L), true);
            IdTable table = (IdTable) SaveData.puzzleStates.get(SaveData.parentSlot);
            if (table.lockDepth > 0) {
                SaveData.puzzleStates.put(SaveData.parentSlot, table.clone());
                table = (IdTable) SaveData.puzzleStates.get(SaveData.parentSlot);
            }
            table.addWithScene(SaveData.currentSlot);
            SaveData.levelStates.put(SaveData.currentSlot,
                            new Integer(((Integer) SaveData.levelStates.get(SaveData.parentSlot)).intValue()));
            // After the restore, currentSlot is the original object again, so group 120 below
            // receives the original's level state and its centre plus 2880, not the copy's.
            SaveData.currentSlot = savedSelected;
            SaveData.parentSlot = savedPrevious;
            SaveData.otherSlot = savedOther;
            IntList list = SpriteManager.entryLists[120];
            SpriteManager.groupUseCounts[120]++;
            for (int i = 0; i < list.size; i++) {
                if (list.items[i] != -1) {
                    SlotScheduler.showCenteredIfTrackMatches(SaveData.otherSlot = list.items[i],
                                    ((Integer) SaveData.levelStates.get(SaveData.currentSlot)).intValue(),
                                    (int) (TimeUtils.spriteAbsX(world, SaveData.currentSlot) + 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L + 2880L),
                                    (int) (TimeUtils.spriteAbsY(world, SaveData.currentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L + 2880L));
                }
            }
            SpriteManager.groupUseCounts[120]--;
            if (SpriteManager.groupUseCounts[120] < 0) {
                SpriteManager.groupUseCounts[120] = 0;
            }
        }
        if (object.hasType((short) 125) && eventId == 2) {
            ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), false);
        }
        if (object.hasType((short) 125) && eventId == 31) {
            // Removing a type 125 object deactivates every live sprite in group 120 and leaves
            // currentSprite at the last one.
            ScriptApi.removeSprite(world, SaveData.currentSlot);
            IntList list = SpriteManager.entryLists[120];
            SpriteManager.groupUseCounts[120]++;
            for (int i = 0; i < list.size; i++) {
                if (list.items[i] != -1) {
                    SaveData.otherSlot = list.items[i];
                    ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.otherSlot), false);
                }
            }
            SpriteManager.groupUseCounts[120]--;
            if (SpriteManager.groupUseCounts[120] < 0) {
                SpriteManager.groupUseCounts[120] = 0;
            }
        }
        if (object.hasType((short) 126) && eventId == 2) {
            // Passes the current object's level state to assignValue for each live entry of group
            // 119.
            IntList list = SpriteManager.entryLists[119];
            SpriteManager.groupUseCounts[119]++;
            for (int i = 0; i < list.size; i++) {
                if (list.items[i] != -1) {
                    SlotScheduler.assignValue(SaveData.otherSlot = list.items[i],
                                    ((Integer) SaveData.levelStates.get(SaveData.currentSlot)).intValue());
                }
            }
            SpriteManager.groupUseCounts[119]--;
            if (SpriteManager.groupUseCounts[119] < 0) {
                SpriteManager.groupUseCounts[119] = 0;
            }
        }
    }

    /**
     * Reuses dialogMenu by clearing it, so the prompt line, confirmButton and cancelButton are
     * recreated on every call and both buttons start disabled. The dialog is centred after pack.
     * The prompt is stored in pendingAction so onButtonPressed can tell which dialog answered.
     */
    private final void showDialog(String prompt) {
        if (dialogMenu == null) {
            dialogMenu = new Menu(0, 0, Settings.screenWidth * 8 / 10,
                            Settings.screenHeight, 2, 1, 7, instance,
                            TextLayout.instances[0]);
        } else {
            dialogMenu.clear();
        }

        Button button = new Button(prompt, TextLayout.instances[0]);

        dialogMenu.add(button);

        confirmButton =
                        createButton(dialogMenu, Engine.texts[93], true);

        confirmButton.setEnabled(false);

        cancelButton =
                        createButton(dialogMenu, Engine.texts[94], true);

        cancelButton.setEnabled(false);

        dialogMenu.pack();

        dialogMenu.setY((Settings.screenHeight - dialogMenu.getHeight()) / 2);
        dialogMenu.setX((Settings.screenWidth - dialogMenu.getWidth()) / 2);

        this.pendingAction = prompt;
    }

    /**
     * Confirms the exit dialog (texts[81]): leaves the game.
     */
    private final void confirmAction() {
        ScriptApi.stopEngine();
    }

    /**
     * The first call creates the singleton. Later calls only hand the new launcher to the existing
     * instance and keep its world, menus and state.
     */
    public static void launch(Launcher launcher) {
        if (instance == null) {
            instance = new MainCanvas(launcher);

        } else {
            instance.setLauncher(launcher);
        }
    }

    /**
     * Gets the singular game instance.
     * 
     * @return the game's singular instance.
     */
    public final static MainCanvas getInstance() {
        return instance;
    }

    /**
     * Each preloadLevelN queues its level's resource sets, calls Engine.finishLoading, then
     * restarts the frame clock of the singleton. enterRoom picks one of them by selectedLevel.
     */
    private static void preloadLevel1() {
        Engine.loadResources(SaveData.objectSets[8]);
        Engine.loadResource(2359306);
        Engine.finishLoading();
        instance.restartFrameClock();
    }

    private static void preloadLevel2() {
        Engine.loadResources(SaveData.objectSets[10]);
        Engine.loadResources(SaveData.tileSets[64]);
        Engine.loadResources(SaveData.objectSets[11]);
        Engine.finishLoading();
        instance.restartFrameClock();
    }

    private static void preloadLevel3() {
        Engine.loadResources(SaveData.objectSets[12]);
        Engine.loadResources(SaveData.tileSets[73]);
        Engine.loadResources(SaveData.objectSets[13]);
        Engine.finishLoading();
        instance.restartFrameClock();
    }

    private static void preloadLevel4() {
        Engine.loadResources(SaveData.objectSets[14]);
        Engine.loadResource(1572893);
        Engine.finishLoading();
        instance.restartFrameClock();
    }

    private static void preloadLevel5() {

        Engine.loadResources(SaveData.objectSets[15]);
        Engine.loadResources(SaveData.tileSets[79]);
        Engine.loadResources(SaveData.objectSets[16]);
        Engine.finishLoading();
        instance.restartFrameClock();
    }

    /**
     * Handles screen events for the game.
     * 
     * @param command the screen event to process.
     */
    @Override
    public final void onGameEvent(Command command) {
        // Commands are compared by identity with the fields created at construction. menuEvent
        // shows the exit dialog with prompt Engine.texts[81].
        if (command == menuEvent) {
            showDialog(Engine.texts[81]);

            setScreen(dialogMenu);

        } else if (command == cancelEvent || command == escapeEvent) {
            // Press the focused button of the current menu.
            Menu menu = (Menu) currentScreen();

            Button currentControl =
                            menu.getFocused();

            if (currentControl != null) {
                currentControl.handleKey(256);
            }
        } else if (command == saveEvent) {
            // Failures while saving audio settings are ignored; the menu still closes at the next
            // updateFrame.
            this.closeMenuPending = true;

            try {
                AudioSettings.save();
            } catch (IOException ignored) {

            }
        } else if (command == openMenuEvent) {
            // Ignore tick events while the room is not allowed.
            if (!isRoomAllowed()) {
                return;
            }

            // Ignore tick events while the menu is not ready.
            if (!menuReady) {
                return;
            }

            // Audio is suspended and music stopped before the menu opens. The sliders are synced
            // to the stored volumes by dividing by 25, so a volume of 75 selects index 3, the "75"
            // option.
            Engine.suspendAudio();

            if (musicSlider != null) {
                musicSlider
                                .select(AudioSettings
                                                .getMusicVolume() / 0x19);
            }

            if (soundSlider != null) {
                soundSlider
                                .select(AudioSettings
                                                .getSoundVolume() / 0x19);
            }

            Engine.stopMusic();

            setScreen(mainMenu);
        }
    }

    /**
     * Handle button presses.
     * 
     * @param source The Button object whose state has changed.
     * @param keyCode The keyCode key pressed.
     */
    @Override
    public final void onButtonPressed(Button source,
                    int keyCode) {

        // While a dialog prompt is pending, the press is read against that prompt. Any press
        // clears pendingAction, even one from a button that is neither confirm nor cancel.
        if (Engine.texts[81].equals(pendingAction)) {
            if (source == confirmButton) {
                confirmAction();
            } else if (source == cancelButton) {
                popScreen();
            }

            pendingAction = null;
        } else if (Engine.texts[128].equals(pendingAction)) {
            if (source == cancelButton) {
                popScreen();
            } else if (source == confirmButton) {
                // Confirming the texts[128] dialog clears saved progress and queues state 2, which
                // requestState accepts even when another state is already pending.
                SaveData.clearProgress();

                MainCanvas.getInstance()
                                .requestState(2);
            }

            pendingAction = null;
        } else {
            // Outside dialogs, most buttons act only on key 256. The two sliders, back and save
            // react to any key code.
            if (source == playButton && keyCode == 256) {
                requestState(3);
            } else if (source == settingsButton && keyCode == 256) {
                soundSlider.setEnabled(true);
                musicSlider.setEnabled(true);

                setScreen(lobbyMenu);
            } else if (source == helpButton && keyCode == 256) {
                helpForm.reset();

                setScreen(helpForm);
            } else if (source == infoButton && keyCode == 256) {
                infoForm.reset();

                setScreen(infoForm);
            } else if (source == gameButton && keyCode == 256) {
                setScreen(loadingScreen);
            } else if (source == startButton && keyCode == 256) {


            } else if (source == quitButton && keyCode == 256) {
                this.requestMenuClose();
            } else if (source == restartButton && keyCode == 256) {
                requestState(2);

            } else if (source == resumeButton && keyCode == 256) {
                // Resume queues the current room again and immediately copies the saveState
                // snapshot back into Settings and SaveData, before the queued switch runs.
                this.gameStarted = true;
                requestState(currentRoom);

                restoreState();

            } else if (source == musicSlider) {
                // The volume is the slider index times 25, so index 2 gives 50. Channel 0 takes
                // the music volume and channel 1 the sound volume below.
                AudioSettings
                                .setMusicVolume(musicSlider.getSelected() *
                                                0x19);

                Engine.setVolume(0,
                                AudioSettings.getMusicVolume());

                try {
                    AudioSettings.save();
                } catch (IOException ex) {

                }
            } else if (source == soundSlider) {
                AudioSettings
                                .setSoundVolume(soundSlider.getSelected() *
                                                0x19);

                Engine.setVolume(1,
                                AudioSettings.getSoundVolume());

                try {
                    AudioSettings.save();
                } catch (IOException ignored) {

                }
            } else if (source == backButton) {
                showDialog(Engine.texts[81]);

                setScreen(dialogMenu);
            } else if (source == saveButton) {
                showDialog(Engine.texts[128]);

                setScreen(dialogMenu);
            }
        }
    }

    /**
     * Renders the world and keeps the screen offset while a menu is open.
     * 
     * @param g the Graphics context.
     */
    @Override
    public final void paintWorld(Graphics g) {
        // Render the view.
        world.paint(g, clearColor);

        // For mainMenu and dialogMenu the current offset is read and set again. marginY is also
        // initialised here if it is still -1.
        Screen screen = this.currentScreen();

        Menu menu = null;

        if (screen == mainMenu) {
            menu = mainMenu;
        } else if (screen == dialogMenu) {
            menu = dialogMenu;
        }

        if (menu != null) {
            int top = currentScreen.getOffset();

            if (marginY < 0) {
                marginY = screenHeight / 5;
            }

            currentScreen.setOffset(top);
        }
    }

    /**
     * When the current slot's item state equals 2880, puzzle-table entries get display state 2880
     * and event-table entries 0. Otherwise the values swap: puzzle entries get 0 and event entries
     * 2880. Each table is locked while walked, and otherSlot is restored after each loop.
     */
    private static void resetStates() {
        if (((Integer) SaveData.itemStates.get(SaveData.currentSlot)).intValue() ==
                        2880) {

            int savedOther = SaveData.otherSlot;

            IdTable table =
                            (IdTable) SaveData.puzzleStates.get(SaveData.currentSlot);

            table.lock();

            for (int i = 0; i < table.size(); i++) {
                if (table.isActive(i)) {
                    SaveData.otherSlot = table.getSlotId(i);

                    SlotScheduler.pickDisplayState(SaveData.otherSlot,
                                    2880L);
                }
            }

            table.unlock();

            SaveData.otherSlot = savedOther;

            table = (IdTable) SaveData.eventStates.get(SaveData.currentSlot);

            table.lock();

            for (int j = 0; j < table.size(); j++) {
                if (table.isActive(j)) {
                    SaveData.otherSlot = table.getSlotId(j);

                    SlotScheduler.pickDisplayState(SaveData.otherSlot,
                                    0L);
                }
            }

            table.unlock();

            SaveData.otherSlot = savedOther;
        } else {

            int savedOther = SaveData.otherSlot;

            IdTable table =
                            (IdTable) SaveData.puzzleStates.get(SaveData.currentSlot);

            table.lock();

            for (int i = 0; i < table.size(); i++) {
                if (table.isActive(i)) {
                    SaveData.otherSlot = table.getSlotId(i);

                    SlotScheduler.pickDisplayState(SaveData.otherSlot,
                                    0L);
                }
            }

            table.unlock();

            SaveData.otherSlot = savedOther;

            table = (IdTable) SaveData.eventStates.get(SaveData.currentSlot);

            table.lock();

            for (int j = 0; j < table.size(); j++) {
                if (table.isActive(j)) {
                    SaveData.otherSlot = table.getSlotId(j);

                    SlotScheduler.pickDisplayState(SaveData.otherSlot,
                                    2880L);
                }
            }

            table.unlock();

            SaveData.otherSlot = savedOther;
        }
    }

    /**
     * Runs processTimedExpiry with the given duration on each live member of group 1 that is not
     * in SpriteManager.levelState, making each one current in turn. It then restores currentSlot,
     * ticks the world with 0, sets the current screen again and refreshes the display.
     */
    public final void updateRooms(int duration) {
        int savedId = SaveData.currentSlot;

        IntList list = SpriteManager.entryLists[1];
        SpriteManager.groupUseCounts[1]++;
        for (int i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                int index = list.items[i];

                if (!SpriteManager.levelState.contains(index)) {
                    SaveData.currentSlot = index;

                    SlotScheduler
                                    .processTimedExpiry(SaveData.currentSlot, duration);
                }
            }
        }

        SaveData.currentSlot = savedId;
        SpriteManager.groupUseCounts[1]--;
        if (SpriteManager.groupUseCounts[1] < 0) {
            SpriteManager.groupUseCounts[1] = 0;
        }

        world.onTick(0L);

        setScreen(currentScreen);

        platforms.Android.Display.refresh();
    }

    /**
     * Makes spriteIndex current, runs every handler whose event id and sprite type match, and then
     * restores currentSlot, otherSlot and currentGroup, so callers see their selection unchanged.
     */
    public final void dispatchRoomEvent(int eventId, int spriteIndex) {
        int savedId = SaveData.currentSlot, savedOther = SaveData.otherSlot;

        IntList savedHandlers = SaveData.currentGroup;

        SaveData.currentSlot = spriteIndex;

        CityFactory sprite =
                        world.getSprite(spriteIndex);

        if (eventId == 11 && sprite.hasType((short) 29)) {

            toggleAlarm();
        }

        if (eventId == 10 && sprite.hasType((short) 62)) {

            setSwitchState();
        }

        if (eventId == 9 && sprite.hasType((short) 63)) {

            resetStates();
        }

        if (eventId == 8 && sprite.hasType((short) 70)) {

            toggleStateC();
        }

        // Event 7 can run several handlers in one call when the sprite has more than one of these
        // types; they run in the order written.
        if (eventId == 7) {
            if (sprite.hasType((short) 72)) {

                applyEffectGroup71();
            }

            if (sprite.hasType((short) 73)) {

                playIntroSound();
            }

            if (sprite.hasType((short) 74)) {

                playWinSound();
            }

            if (sprite.hasType((short) 75)) {

                playFailSound();
            }

            if (sprite.hasType((short) 77)) {

                playEndSound();
            }
        }

        if (eventId == 6 && sprite.hasType((short) 78)) {

            toggleStateA();
        }

        if (eventId == 5 && sprite.hasType((short) 82)) {

            applyEffectGroup79();
        }

        if (eventId == 4 && sprite.hasType((short) 84)) {

            toggleStateB();
        }

        if (eventId == 3 && sprite.hasType((short) 87)) {

            applyEffectGroup85();
        }

        if (eventId == 2 && sprite.hasType((short) 105)) {

            duplicateBlock();
        }

        if (eventId == 1 && sprite.hasType((short) 120)) {

            refreshMarkers();
        }

        SaveData.currentSlot = savedId;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedHandlers;
    }

    private static void playEndSound() {
        ScriptApi.playSound(Engine.texts[155]);
    }

    private static void playFailSound() {
        ScriptApi.playSound(Engine.texts[156]);
    }

    private static void playWinSound() {
        ScriptApi.playSound(Engine.texts[157]);
    }

    private static void playIntroSound() {
        ScriptApi.playSound(Engine.texts[158]);
    }

    /**
     * Copies Settings.flags, the screen mode and the SaveData arrays into the static snapshot,
     * then asks SaveData to persist progress. restoreState copies only the in-memory snapshot
     * back.
     */
    private static final void saveState() {
        savedSettingsFlags = Settings.flags;

        savedScreenMode = screenMode;

        System.arraycopy(SaveData.flags, 0, savedGameFlags, 0,
                        SaveData.flags.length);

        System.arraycopy(SaveData.saveValues, 0, savedValues, 0,
                        SaveData.saveValues.length);

        System.arraycopy(SaveData.counters, 0, savedCounters, 0,
                        SaveData.counters.length);

        SaveData.saveProgress();
    }

    @Override
    protected final boolean canContinue() {
        return super.canContinue();
    }

    /**
     * Restores the values captured by the last saveState. If saveState has never run, the snapshot
     * fields are still zero.
     */
    private static final void restoreState() {
        Settings.flags = savedSettingsFlags;

        setScreenMode(savedScreenMode);

        System.arraycopy(savedGameFlags, 0, SaveData.flags, 0,
                        SaveData.flags.length);

        System.arraycopy(savedValues, 0, SaveData.saveValues, 0,
                        SaveData.saveValues.length);

        System.arraycopy(savedCounters, 0, SaveData.counters, 0,
                        SaveData.counters.length);
    }

    /**
     * Drops the help, info, loading, lobby and dialog screens; the splash and main menus are kept.
     * updateFrame recreates the loading screen and help form on demand, and showDialog recreates
     * dialogMenu.
     */
    private final void clearScreens() {

        helpForm = null;
        infoForm = null;

        loadingScreen = null;
        lobbyMenu = null;
        dialogMenu = null;
    }

    /**
     * Per-frame order: flush the flag tracker, update the view, process and flush world changes,
     * apply any pending state, move queued timer events into the TimerQueue, show loading or help
     * screens, and close flagged menus. savedRoom captures currentRoom before the state switch.
     */
    @Override
    protected final void updateFrame() {
        FlagTracker tracker = FlagTracker.getInstance();
        if (tracker != null) {
            tracker.flushDirty();
        }

        worldView.updateView();

        int savedRoom = this.currentRoom;

        world.processDirty();

        world.flush();

        SaveData.currentSprite = null;

        int level = currentLevel();

        // pendingState is cleared before setLevel runs, so a requestState made during the switch
        // is kept for a later frame.
        if (this.pendingState != -1) {
            int state = this.pendingState;
            this.pendingState = -1;

            // Leaving the main room keeps or resets its state.
            if (instance.currentRoom == mainRoom) {
                // When the switch starts from the main room, loaded save data is snapshotted and
                // persisted; without loaded data, all states are reset instead.
                if (SaveData.loaded) {
                    saveState();
                } else {
                    SaveData.resetAllStates();
                }
            }

            ScriptApi.setLevel(state);

        }

        for (int i = 0;
                        i < this.pendingEvents.size(); i++) {
            TimerQueue.getInstance().addEvent((TimerEvent) this.pendingEvents.elementAt(i));
        }

        this.pendingEvents.removeAllElements();

        if (needsLoadScreen == true &&
                        this.currentRoom != mainRoom) {

            // A savedRoom of 2 suppresses both screens, but the flags are still cleared, so they
            // do not fire on a later frame.
            if (savedRoom != 2) {
                if (loadingScreen == null) {
                    createLoadingScreen();
                }

                setScreen(loadingScreen);

                loadingScreen.setLevel(level);
            }

            needsLoadScreen = false;
        }

        if (needsHelpScreen == true &&
                        this.currentRoom != mainRoom) {

            if (savedRoom != 2) {
                if (helpForm == null) {
                    createHelpScreen();
                }

                setScreen(helpForm);
            }

            needsHelpScreen = false;
        }

        // The save event sets closeMenuPending; here the overlay is popped, and the main menu too if
        // it is now on top, so both a dialog and the menu beneath it close in one frame.
        if (closeMenuPending) {
            // The first pop removes the overlay, and the second pop runs only if the main menu is
            // then on top. A dialog and the menu beneath it therefore both close in one frame.
            Engine.resumeAudio();

            popScreen();

            if (currentScreen() == mainMenu) {
                popScreen();
            }

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            closeMenuPending = false;
        }
    }

    /**
     * Change the room state.
     * 
     * @param state the room to enter.
     */
    public final void enterRoom(int state) {
        // The display screen is created on the first call and also becomes the ScaleUtils camera.
        if (!initialized) {
            initialized = true;

            currentScreen = platforms.Android.Display.createScreen();

            ScaleUtils.camera = currentScreen;
        }

        // Teardown order: stop and flush sounds, clear the world and its groups, clear timers, and
        // release level assets only when entering the main room with a changed level. Then reset
        // the tickers that exist, clear the view and pending events, clear the cache and collect
        // garbage.
        rebuilding = true;

        Engine.stopSounds();

        Engine.flushSounds();

        tickCount = 0;

        world.clear();

        world.resetGroups();

        TimerQueue.getInstance().clear();

        if (state == mainRoom &&
                        this.selectedLevel != this.lastLevel) {
            Engine.releaseLevel();
            Engine.releaseImages();
        }

        if (TickScheduler.getInstance() != null) {
            TickScheduler.clearAll();
        }

        if (SoundTicker.getInstance() != null) {
            SoundTicker.getInstance().reset();
        }

        if (StateTicker.getInstance() != null) {
            StateTicker.getInstance().reset();
        }

        if (FlagTracker.getInstance() != null) {
            FlagTracker.getInstance().reset();
        }

        world.clearDirty();

        world.clearFocus();

        world.resetView();

        SpriteManager.viewX = 0;
        SpriteManager.viewY = 0;

        this.pendingEvents.removeAllElements();

        clearCache();

        System.gc();

        try {
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Create the menu screens for the given state.
        if (isRoomAllowed()) {
            this.markMenuReady();

            createSplashScreen();

            createMainMenu();

            // clearScreens runs after the splash and main menus are built and leaves them in
            // place, dropping only the other screens.
            clearScreens();

            setScreen(splashMenu);
        }

        // State 2 resets flags and counters before its scene loads.
        if (state == 2) {
            this.resetGame();
        }

        // Load the scene of the room.
        if (state == 5) {
            SceneManager.loadTitleScene();
        } else if (state == 4) {
            SceneManager.loadLevel4();
        } else if (state == 3) {
            SceneManager.loadLevel3();
        } else if (state == 2) {
            SceneManager.loadLevel2();
        } else if (state == 1) {
            SceneManager.loadLevel1();
        } else if (state == 0) {
            SceneManager.loadLevel0();
        } else {
            popScreen();

            this.requestState(2);
        }

        if (state == mainRoom) {
            setScreen(currentScreen);

            platforms.Android.Display.refresh();

            updateRooms(0);

            // Load the resources of the selected level if it changed.
            if (this.selectedLevel != this.lastLevel) {
                // Only levels 1 to 5 have preload methods; any other selectedLevel loads nothing
                // here.
                if (this.selectedLevel == 5) {

                    preloadLevel5();
                } else if (this.selectedLevel == 4) {

                    preloadLevel4();
                } else if (this.selectedLevel == 3) {

                    preloadLevel3();
                } else if (this.selectedLevel == 2) {

                    preloadLevel2();
                } else if (this.selectedLevel == 1) {

                    preloadLevel1();
                }
            }


            // After the resources are loaded, the group 1 expiry pass runs again with a duration
            // of 288000.
            updateRooms(0x46500);

        } else if (state >= 2) {
            ScriptApi.runNamedScript("/room/" + (state - 2));
        }

        System.gc();

        try {
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        rebuilding = false;

        // Reset frame counters.
        frameStartMillis = System.currentTimeMillis();
        frameCount = 0;
    }

    /**
     * Returns the level whose room is entered next; the loading screen shows it.
     */
    private final int currentLevel() {
        return this.selectedLevel;
    }

    /**
     * Keeps the first request until updateFrame consumes it, except that state 2 always overrides.
     * Requesting 4 then 3 leaves 4, but 4 then 2 leaves 2.
     */
    public final void requestState(int state) {
        if (this.pendingState == -1 || 2 == state) {
            this.pendingState = state;
            this.pendingReset = false;
        }
    }

    @Override
    protected final void createControls() {
        // Both sliders offer 0 to 100 in steps of 25, so the option index times 25 is the volume.
        // A stored volume of 60 would select index 2 by integer division.
        soundSlider =
                        new ChoiceButton(Engine.texts[92],
                                        TextLayout.instances[0]);

        soundSlider.addOption("0");
        soundSlider.addOption("25");
        soundSlider.addOption("50");
        soundSlider.addOption("75");
        soundSlider.addOption("100");

        soundSlider.select(AudioSettings
                        .getSoundVolume() / 0x19);

        soundSlider.setListener(this);

        musicSlider =
                        new ChoiceButton(Engine.texts[95],
                                        TextLayout.instances[0]);

        musicSlider.addOption("0");
        musicSlider.addOption("25");
        musicSlider.addOption("50");
        musicSlider.addOption("75");
        musicSlider.addOption("100");

        musicSlider.select(AudioSettings
                        .getMusicVolume() / 0x19);

        musicSlider.setListener(this);

        // The save button uses the second text layout, like the bold buttons from createButton.
        saveButton = new Button(Engine.texts[128],
                        TextLayout.instances[0], TextLayout.instances[1]);

        saveButton.setListener(this);
    }

    /**
     * Pauses the game loop.
     */
    @Override
    public final void onPause() {
        // Under the lock: resumes audio, restarts the frame clock, opens the main menu in allowed
        // rooms or starts music otherwise, then marks the loop stopped and paused and wakes
        // waiting threads.
        synchronized (lock) {
            Engine.resumeAudio();

            restartFrameClock();

            if (this.isRoomAllowed()) {
                openMainMenu();
            } else {
                Engine.startMusic();
            }

            refreshState();

            running = false;
            paused = true;

            lock.notifyAll();
        }
    }

    /**
     * Resumes the game loop.
     */
    @Override
    public final void onResume() {
        // Under the same lock: marks the loop running, suspends audio, and stops music and sounds.
        synchronized (lock) {
            Engine.suspendAudio();

            running = true;

            Engine.stopMusic();

            Engine.stopSounds();

            refreshState();
        }
    }

    /**
     * Starts a new game.
     */
    @Override
    public final void resetGame() {
        // Clears Settings.flags and gameStarted as well as the room; enterRoom calls this for
        // state 2.
        ScriptApi.resetRoom();

        Settings.flags = 0;

        gameStarted = false;

        // Reset the save counters.
        SaveData.counters[0] = 1036800;
        SaveData.counters[1] = 0;
        SaveData.counters[2] = 0;
        SaveData.counters[3] = 0;
        SaveData.counters[4] = 0;
        SaveData.counters[5] = 0;
        SaveData.counters[6] = 0;
        SaveData.counters[7] = 0;
        SaveData.counters[8] = 0;
        SaveData.counters[9] = 0;
        SaveData.counters[10] = 0;
        SaveData.counters[11] = 0;
        SaveData.counters[12] = 0;
        SaveData.counters[13] = 0;
        SaveData.counters[14] = 0;
    }

    /**
     * Sends the open-menu event, which opens the main menu when allowed.
     */
    public final void openMainMenu() {
        // Goes through the same room and menuReady checks as the splash menu's commands.
        this.onGameEvent(openMenuEvent);
    }

    /**
     * Flags the menu to close and starts the music.
     */
    public final void requestMenuClose() {
        // The menu closes on the next updateFrame, not here; music starts immediately.
        this.closeMenuPending = true;

        Engine.startMusic();
    }

    public final boolean isInGame() {
        Screen screen = currentScreen();

        // True only when a screen exists and it is none of the splash, main or back menus.
        // Dialogs, forms and the loading screen count as in game.
        return screen != splashMenu && screen != mainMenu &&
                        screen != this.backMenu && screen != null;
    }

    public final boolean isMainMenuShown() {
        // False while mainMenu has not been built yet.
        return mainMenu != null && currentScreen() == mainMenu;
    }

    public final void requestSave() {
        // Goes through the save command: audio settings are saved and the menu is flagged to close
        // on the next frame.
        this.onGameEvent(saveEvent);
    }
}
