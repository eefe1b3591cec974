/*
 * Base for screens: each instance builds its own Settings, subclasses override the empty key,
 * focus, visibility and paint hooks, and requestStage passes a stage index to the shared Animator,
 * when one is set, and marks it active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen
{ 
    public Settings settings;
    public static Animator sharedState;
    public static Object lock;
    int pendingCount = 0;

    public BaseScreen(){
        settings = new Settings();
    }

    protected void onKey(int key){}
    protected void onFocus(boolean focused){}
    protected void onVisible(boolean visible){}
    protected void onPaint(Graphics g){}

    public static void requestStage(int stage){
        if (sharedState != null){
            sharedState.nextIndex = stage;
            sharedState.active = true;
        }
    }
}
