/*
 * Runs the game on its own thread, repeatedly building and running whichever screen the static
 * scene index selects. Each screen blocks in its own loop, and screens such as MusicMenu change
 * GameLoop.scene before returning, so the next pass builds the next screen. level carries a result
 * from the intro or quiz screens to the rank screen. The static RoomScreen sprites are cleared
 * after the room, quiz and rank scenes so System.gc can reclaim them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable
{
    private long delay;
    public static boolean stopped;
    public MainCanvas canvas;
    public Graphics graphics;
    public static int scene;
    public byte level;

    public GameLoop(MainCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        // Starting at scene 0 makes the sound menu the first screen.
        scene = 0;
        MainCanvas.volume = 2;
    }

    // begin the game loop thread
    public final void start()
    {
        // Cleared before the thread starts so a loop that ended earlier can run again.
        stopped = false;
        new Thread(this).start();
    }

    public final void run()
    {
        while (!stopped)
        {
            try
            {
                runScene();
                // delay is not assigned in this class, so here it keeps its default of 0.
                Thread.sleep(delay);
            }
            catch (Exception e)
            {
                // Any exception from a screen ends the loop, and with it the thread, rather than
                // retrying the scene.
                e.printStackTrace();
                break;
            }
        }
    }

    // Runs the scene selected by the static scene index
    private void runScene()
    {
        switch (scene)
        {
        case 0:
        {
            MusicMenu soundMenu = new MusicMenu(canvas, graphics);
            soundMenu.runLoop();
            break;
        }
        case 1:
        {
            IntroScene intro = new IntroScene(canvas, graphics);
            intro.run();
            break;
        }
        case 3:
        {
            GameController title = new GameController(canvas, graphics);
            title.run();
            break;
        }
        case 4:
        {
            IntroScreen intro = new IntroScreen(canvas, graphics);
            level = intro.runLoop();

            MenuScreen menu = new MenuScreen(canvas, graphics, (byte) 0);
            menu.run();
            break;
        }
        case 5:
        {
            TeachScreen teach = new TeachScreen(canvas, graphics);
            teach.run();
            break;
        }
        case 6:
        {
            QuestionLoader loader = new QuestionLoader(0);
            loader.loadQuestions();

            RoomScreen room = new RoomScreen(canvas, graphics);
            room.activityLoop();

            RoomScreen.character = null;
            RoomScreen.roomBackground = null;
            RoomScreen.ballSprite = null;
            RoomScreen.skyBackground = null;
            break;
        }
        // continue a saved game
        case 8:
        {
            // Restores the saved arrays from MainCanvas.gameData into MainCanvas's static fields;
            // loadOther's array holds the question count, the question set and the resume day in
            // indices 0 to 2.
            MainCanvas.assignedQuestions = null;
            MainCanvas.assignedQuestions = MainCanvas.gameData.loadAssignQA();
            MainCanvas.knownQuestions = null;
            MainCanvas.knownQuestions = MainCanvas.gameData.loadQuKnow();
            MainCanvas.skillExp = null;
            MainCanvas.skillExp = MainCanvas.gameData.loadSkillExp();
            MainCanvas.skillLevel = null;
            MainCanvas.skillLevel = MainCanvas.gameData.loadSkillLevel();
            short[] saved = MainCanvas.gameData.loadOther();
            MainCanvas.questionCount = saved[0];
            MainCanvas.questionSet = saved[1];

            QuestionLoader loader = new QuestionLoader(1);
            loader.loadQuestions();

            // saved[2] is the day to resume; 15 goes to the menu in scene 9 instead of a room.
            if (saved[2] == 15)
            {
                // Only the scene index changes here, so the next pass opens the menu in mode 1
                // instead of building a room.
                scene = 9;
            }
            else
            {
                RoomScreen room = new RoomScreen(canvas, graphics, saved[2]);
                room.activityLoop();
            }

            RoomScreen.character = null;
            RoomScreen.roomBackground = null;
            RoomScreen.ballSprite = null;
            RoomScreen.skyBackground = null;
            break;
        }
        case 9:
        {
            MenuScreen menu = new MenuScreen(canvas, graphics, (byte) 1);
            menu.run();
            break;
        }
        case 10:
        {
            TeachScreen teach = new TeachScreen(canvas, graphics);
            teach.run();
            break;
        }
        case 11:
        {
            // The quiz result is kept in level so that scene 12 can pass it to RankScreen.
            level = new QuizScreen(canvas, graphics).runGame();
            RoomScreen.character = null;
            RoomScreen.roomBackground = null;
            RoomScreen.ballSprite = null;
            RoomScreen.skyBackground = null;
            break;
        }
        case 12:
        {
            RankScreen rank = new RankScreen(canvas, graphics, level);
            rank.runLoop();
            RoomScreen.character = null;
            break;
        }
        }
        // Runs after every scene so that the screen and images just dropped can be reclaimed
        // before the next scene loads.
        System.gc();
    }
}
