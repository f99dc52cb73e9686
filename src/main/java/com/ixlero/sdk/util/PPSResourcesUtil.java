/*
 * Looks up Android resource ids by name and type at runtime, resolving them against the package of
 * whichever Context is passed in, so callers never reference generated R constants. Every public
 * getter funnels into one private lookup that pairs the name with a type string from the constants
 * below. A lookup that finds nothing logs an error and yields 0 rather than throwing.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * 资源id获取
 *
 */
public final class PPSResourcesUtil {

    public static final String LAYOUT = "layout";
    public static final String ID = "id";
    public static final String DRAWABLE = "drawable";
    public static final String ANIM = "anim";
    public static final String COLOR = "color";
    public static final String DIMEN = "dimen";
    public static final String STRING = "string";
    public static final String STYLE = "style";

    private static int getResourcesIdByName(Context context, String defType,
                                            String resouceName) {
        // getIdentifier returns 0 when no resource of that name and type exists in the context's
        // package, and apart from the log line that 0 is the only failure signal callers receive.
        int id = context.getResources().getIdentifier(resouceName, defType,
                context.getPackageName());
        if (id == 0) {
            Log.e("com.ixlero.sdk", resouceName + "资源文件读取不到！");
        }
        return id;
    }

    public static int getAnimId(Context context, String resource) {
        return getResourcesIdByName(context, ANIM, resource);
    }

    public static int getColorId(Context context, String resource) {
        return getResourcesIdByName(context, COLOR, resource);
    }

    public static int getDimenId(Context context, String resource) {
        return getResourcesIdByName(context, DIMEN, resource);
    }

    public static int getDrawableId(Context context, String resource) {
        return getResourcesIdByName(context, DRAWABLE, resource);
    }

    public static int getLayoutId(Context context, String resource) {
        return getResourcesIdByName(context, LAYOUT, resource);
    }

    public static String getStringFormResouse(Context context, String resource) {
        // A missing string name yields id 0, and Resources.getString then throws
        // Resources.NotFoundException, so this method, unlike the id getters, fails loudly on an
        // unknown name.
        return context.getResources()
                .getString(getResourcesIdByName(context, STRING, resource));
    }

    public static int getStringId(Context context, String resource) {
        return getResourcesIdByName(context, STRING, resource);
    }

    public static int getStyleId(Context context, String resource) {
        return getResourcesIdByName(context, STYLE, resource);
    }

    public static int getViewID(Context context, String resouce) {
        return getResourcesIdByName(context, ID, resouce);
    }
}
