/*
 * Resolves resource ids by name with Resources.getIdentifier, trying the day variant first when
 * the day skin is on. The singleton holds the application context and the skin flag, so init must
 * run before any lookup; until then every id is 0. The setters apply a found id to a view and
 * leave the view untouched when the name resolves to nothing.
 */
package com.gensee.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.app.GLiveSharePreferences;

/**
 * Day and night skin of the room. Resources are named for the night (default) skin; the day skin
 * uses the same name with "_day" appended where such a resource exists, and the plain name
 * otherwise. The choice is kept under "key_skin_is_day".
 */
public class ResManager {
    private static final String DAY_SUFFIX = "_day";
    private static ResManager ins;
    private Context context;
    private boolean isDay;

    public static ResManager getIns() {
        if (ins == null) {
            ins = new ResManager();
        }
        return ins;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        isDay = GLiveSharePreferences.getIns().getBoolean("key_skin_is_day", false);
    }

    /**
     * Changes only the in-memory flag: it does not write "key_skin_is_day" and does not restyle
     * views that were already set.
     */
    public static void switchSkin(boolean isDay) {
        getIns().isDay = isDay;
    }

    private static int getId(String name, String type) {
        Context ctx = getIns().context;
        if (ctx == null) {
            return 0;
        }
        int id = 0;
        // Example: with the day skin on, "bg_room" first looks up "bg_room_day"; if that is
        // missing, the plain "bg_room" is used.
        if (getIns().isDay) {
            id = ctx.getResources().getIdentifier(name + DAY_SUFFIX, type, ctx.getPackageName());
        }
        // getIdentifier gives 0 for a missing resource, so 0 is also this method's "not found".
        if (id == 0) {
            id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        }
        return id;
    }

    public static int getColorId(String name) {
        return getId(name, "color");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static void setTextColor(TextView textView, String colorName) {
        int id = getColorId(colorName);
        if (textView != null && id != 0) {
            textView.setTextColor(textView.getContext().getResources().getColor(id));
        }
    }

    public static void setBackgroundColorResource(View view, String colorName) {
        int id = getColorId(colorName);
        if (view != null && id != 0) {
            view.setBackgroundResource(id);
        }
    }

    public static void setImageDrawableResource(ImageView imageView, String drawableName) {
        int id = getDrawableId(drawableName);
        if (imageView != null && id != 0) {
            imageView.setImageResource(id);
        }
    }
}
