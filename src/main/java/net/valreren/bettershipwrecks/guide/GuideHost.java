package net.valreren.bettershipwrecks.guide;

import java.io.InputStream;

/**
 * What the guide needs from the platform that shows it: drawing, text, resources, links,
 * sounds and closing the screen.
 */
public interface GuideHost {
    /**
     * Guide key codes, passed between the host and the guide.
     */
    int KEY_LEFT = 1;
    int KEY_RIGHT = 2;
    int KEY_UP = 3;
    int KEY_DOWN = 4;

    /**
     * Sound ids for playSound.
     */
    int SOUND_PAGE = 0;
    int SOUND_CLICK = 1;

    /** An ARGB rectangle. */
    void fillRect(int x0, int y0, int x1, int y1, int argb);

    void drawText(String text, float x, float y, float scale, int argb, boolean shadow);

    int textWidth(String text);

    /** Key lookup in the host language. */
    String translated(String key);

    /** An iw by ih ARGB buffer drawn into x, y, w, h; it is uploaded again only when version changes. */
    void drawImage(int slot, int[] pixels, int iw, int ih, int version, int x, int y, int w, int h);

    InputStream openResource(String path);

    void openLink(String url);

    boolean confirmsLinks();

    void playSound(int sound);

    /** Closes the screen and hands control back to the game. */
    void closeGuide();
}
