package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One music track played from a resource. Failures are only printed, so a screen goes on without
 * sound when the platform cannot play it.
 */
public final class MidiPlayer
{
    /**
     * When set, play loops the track until stop or close.
     */
    public boolean looping;
    private Player player;

    public MidiPlayer(String resource, String type)
    {
        try
        {
            InputStream stream = getClass().getResourceAsStream(resource);
            player = Manager.createPlayer(stream, type);
            player.realize();
        }
        catch (Exception e)
        {
            System.out.println("music error " + resource + " " + e);
        }
    }

    /**
     * count is how many times the track plays; looping overrides it with -1, the endless loop.
     */
    public final void play(int count)
    {
        try
        {
            player.setLoopCount(looping ? -1 : count);
            player.start();
        }
        catch (Exception e)
        {
            System.out.println("music play error " + e);
        }
    }

    public final void stop()
    {
        try
        {
            player.stop();
        }
        catch (Exception e)
        {
            System.out.println("music stop error " + e);
        }
    }

    public final void close()
    {
        try
        {
            player.close();
        }
        catch (Exception e)
        {
            System.out.println("music close error " + e);
        }
    }

    // level runs 0..100, the range MainCanvas.setVolume keeps
    public final void setVolume(int level)
    {
        try
        {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        }
        catch (Exception e)
        {
            System.out.println("music volume error " + e);
        }
    }
}
