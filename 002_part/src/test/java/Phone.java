import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts FoofaMidlet once in this JVM in MicroEmulator's headless device (record stores in
 * memory) and presses keys into the shown screen as GameController does.
 */
final class Phone {

    static GameController game;
    static SkiJumpCanvas menu;

    // the JAD the game starts with: its own, with extra lines in place of those of the same key
    static File jad(String... extra) throws IOException {
        File file = File.createTempFile("skijump", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            lines: for (String line : java.nio.file.Files.readAllLines(new File("skijump.jad").toPath())) {
                for (String other : extra)
                    if (other.startsWith(line.substring(0, line.indexOf(':') + 1)))
                        continue lines;
                out.write(line + "\n");
            }
            for (String line : extra)
                out.write(line + "\n");
        }
        return file;
    }

    static void start(String... extraJad) throws IOException {
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad(extraJad).getPath(),
                "FoofaMidlet" });
        waitFor(() -> SkiJumpCanvas.game != null && !SkiJumpCanvas.introActive);
        game = SkiJumpCanvas.game;
        menu = game.menu;
        settle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // lets the game loop run until no screen is sliding in
    static void settle() {
        sleep(2 * GameController.TICK_MILLIS);
        waitFor(() -> {
            synchronized (game) {
                return !SkiJumpCanvas.animating;
            }
        });
    }

    static void press(int key) {
        press(key, 0);
    }

    static void press(int key, int keyCode) {
        synchronized (game) {
            game.current.handleKey(key, keyCode);
        }
        settle();
    }

    // several presses of one digit key before the next tick, as a quick thumb does
    static void type(int keyCode, int times) {
        synchronized (game) {
            for (int i = 0; i < times; i++)
                game.current.handleKey(0, keyCode);
        }
        // the letter is kept once its timer runs out
        waitFor(() -> game.menu.letterTimer == 0);
    }

    // from the first start's forced language choice and sound question to the main menu
    static void toMainMenu() {
        if (SkiJumpCanvas.choosingLanguage)
            press(299);
        if (SkiJumpCanvas.currentMenu == SkiJumpCanvas.musicQuestionScreen)
            press(305);
    }

    // presses down until the item is selected, then fire
    static void open(MenuItem item) {
        for (int i = 0; i < 20 && SkiJumpCanvas.currentMenu.getSelected() != item; i++)
            press(301);
        press(299);
    }
}
