// Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku), which no registry serves:
// only the members the app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakuView {

    /** Makes the view ready to take items; it starts scrolling at once. */
    void prepare();

    boolean isPrepared();

    boolean isPaused();

    void pause();

    void resume();

    void addDanmaku(BaseDanmaku item);

    void clearDanmakusOnScreen();

    void show();

    void hide();

    void release();

    void setVisibility(int visibility);
}
