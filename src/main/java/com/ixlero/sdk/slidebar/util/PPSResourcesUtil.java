/*
 * Looks up Android resource IDs at runtime by type and name in the context's package instead of
 * through compiled R constants. Each typed getter passes one type constant to
 * getResourcesIdByName, which logs an error and returns 0 when the name is absent. Styleable
 * entries are read by reflection from the package's R$styleable class.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public final class PPSResourcesUtil {

	/**
	 * Type names in the form getIdentifier expects for its type argument.
	 */
	public static final String ANIM = "anim";
	public static final String LAYOUT = "layout";
	public static final String DRAWABLE = "drawable";
	public static final String COLOR = "color";
	public static final String STYLE = "style";
	public static final String ID = "id";
	public static final String STRING = "string";
	public static final String ARRAY = "array";
	public static final String DIMEN = "dimen";
	public static final String ATTR = "attr";

	public static int getAnimId(final Context context, final String name) {
		return getResourcesIdByName(context, ANIM, name);
	}

	public static int getArrayId(final Context context, final String name) {
		return getResourcesIdByName(context, ARRAY, name);
	}

	public static int getAttrId(final Context context, final String name) {
		return getResourcesIdByName(context, ATTR, name);
	}

	public static int getColorId(final Context context, final String name) {
		return getResourcesIdByName(context, COLOR, name);
	}

	public static int getDimenId(final Context context, final String name) {
		return getResourcesIdByName(context, DIMEN, name);
	}

	public static int getDrawableId(final Context context, final String name) {
		return getResourcesIdByName(context, DRAWABLE, name);
	}

	public static int getLayoutId(final Context context, final String name) {
		return getResourcesIdByName(context, LAYOUT, name);
	}

	public static final int getResourceDeclareStyleableInt(Context context,
			String name) {
		try {
			// The class is found only when R lives under the context's package name.
			Class cls = Class
					.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = cls.getFields();
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					// Static field, so the instance argument is null; the int value arrives boxed.
					return (Integer) field.get(null);
				}
			}
		} catch (Throwable e) {
		}
		// 0 when the class or field is missing or the cast fails, since every Throwable is
		// swallowed.
		return 0;
	}

	public static final int[] getResourceDeclareStyleableIntArray(
			Context context, String name) {
		try {
			Class cls = Class
					.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = cls.getFields();
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					return (int[]) field.get(null);
				}
			}
		} catch (Throwable e) {
		}
		// null rather than an empty array on any failure, so callers must check.
		return null;
	}

	private static int getResourcesIdByName(final Context context,
			final String type, final String name) {
		// getIdentifier returns 0 when nothing matches, e.g. for a misspelled name.
		int id = context.getResources().getIdentifier(name, type,
				context.getPackageName());
		if (id == 0) {
			Log.e("com.ixlero.sdk", name + "资源文件读取不到！");
		}
		// The 0 is still returned; getString then throws for it, which getStringByName catches.
		return id;
	}

	public static final String getStringByName(Context context, String name) {
		// Starts empty so a missing string resource yields an empty string rather than an
		// exception.
		String value = "";
		try {
			value = context.getResources().getString(
					getStringId(context, name));
		} catch (Exception e) {
		}
		return value;
	}

	public static int getStringId(final Context context, final String name) {
		return getResourcesIdByName(context, STRING, name);
	}

	public static int getStyleId(final Context context, final String name) {
		return getResourcesIdByName(context, STYLE, name);
	}

	public static int getViewID(final Context context, final String name) {
		return getResourcesIdByName(context, ID, name);
	}

}
