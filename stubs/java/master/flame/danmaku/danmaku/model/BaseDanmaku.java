// Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku), which no registry serves:
// one scrolling line of text.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public CharSequence text;
    public int textColor;
    /** Text size in pixels. */
    public float textSize;
    /** Items of a higher priority are shown even when the screen is full. */
    public byte priority;
    /** Colour of a frame drawn round the text, 0 for none. */
    public int borderColor;

    public BaseDanmaku(CharSequence text) {
        this.text = text;
    }
}
