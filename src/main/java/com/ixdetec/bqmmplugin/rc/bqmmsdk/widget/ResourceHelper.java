/*
 * Looks up resources by name at run time through ResourceLookup and the BQMM application context,
 * falling back to caller defaults when a name is missing. Strings use an _en variant when the SDK
 * resource version is English. Colors can take their default from a DefaultResValues field named
 * after the color. readStyleable maps attribute names to styleable indexes, reads them through an
 * AttrsReader and recycles the TypedArray. The lookup failures each method catches are logged or
 * printed rather than thrown.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.DefaultResValues;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceLookup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;

public class ResourceHelper {

    /**
     * Returns the formatted resource string, or defaultResult formatted with the same arguments in
     * the current locale when lookup fails.
     */
    public static String getString(String someString, String defaultResult, Object... formatArguments) {
        int someId;
        String result;
        try {
            Context context = BQMM.getInstance().getApplicationContext();
            // With version English, a name like title is looked up only as title_en; if that is
            // missing the default is used, not the plain name.
            if ("English".equals(SdkConfig.getResourceVersion())) {
                someId = ResourceLookup.getId(context, "string", someString + "_en");
            } else {
                someId = ResourceLookup.getId(context, "string", someString);
            }
            result = context.getResources().getString(someId, formatArguments);
        } catch (ClassNotFoundException e) {
            KJLoger.debug("String \"" + someString + "\" was not found among resources. Using default value.");
            // A defaultResult of "%d items" with argument 3 gives "3 items".
            result = String.format(BQMM.getInstance().getApplicationContext().getResources().getConfiguration().locale, defaultResult, formatArguments);
        } catch (Resources.NotFoundException e) {
            KJLoger.debug("String \"" + someString + "\" was not found among resources. Using default value.");
            result = String.format(BQMM.getInstance().getApplicationContext().getResources().getConfiguration().locale, defaultResult, formatArguments);
        }
        return result;
    }

    /**
     * Takes the default from the DefaultResValues constant named DEFAULT_COLOR_ plus the
     * upper-cased name, so bg gives DEFAULT_COLOR_BG, then looks the color up by name.
     */
    public static int getColor(String someColor) {
        int result = 0;
        try {
            int defaultColor = DefaultResValues.class.getDeclaredField("DEFAULT_COLOR_" + someColor.toUpperCase()).getInt(null);
            result = getColor(someColor, defaultColor);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // An inaccessible constant gives opaque black.
            result = 0xFF000000;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the named color resource, or defaultColor when lookup fails.
     */
    public static int getColor(String someColor, int defaultColor) {
        int color = defaultColor;
        Context context = BQMM.getInstance().getApplicationContext();
        try {
            int someId = ResourceLookup.getId(context, "color", someColor);
            color = context.getResources().getColor(someId);
        } catch (ClassNotFoundException e) {
            KJLoger.debug("Color \"" + someColor + "\" was not found among resources. Using default value.");
        } catch (Resources.NotFoundException e) {
            KJLoger.debug("Color \"" + someColor + "\" was not found among resources. Using default value.");
        }
        return color;
    }

    public static int getDimension(String someDimen, int defaultDimen) {
        int dimen = defaultDimen;
        Context context = BQMM.getInstance().getApplicationContext();
        try {
            int someId = ResourceLookup.getId(context, "dimen", someDimen);
            // Converts the dimension to whole pixels, so 10dp at density 1.5 gives 15.
            dimen = context.getResources().getDimensionPixelSize(someId);
        } catch (ClassNotFoundException e) {
            KJLoger.debug("Dimension \"" + someDimen + "\" was not found among resources. Using default value.");
        } catch (Resources.NotFoundException e) {
            KJLoger.debug("Dimension \"" + someDimen + "\" was not found among resources. Using default value.");
        }
        return dimen;
    }

    /**
     * Returns the named drawable, or defaultDrawable when lookup fails.
     */
    public static Drawable getDrawable(String someDrawable, Drawable defaultDrawable) {
        Drawable drawable = defaultDrawable;
        Context context = BQMM.getInstance().getApplicationContext();
        try {
            int someId = ResourceLookup.getId(context, "drawable", someDrawable);
            drawable = ContextCompat.getDrawable(context, someId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Returns 0 when the lookup class is not found; 0 is never a valid resource id.
     */
    public static int getResourceId(String category, String name) {
        int id = 0;
        try {
            id = ResourceLookup.getId(BQMM.getInstance().getApplicationContext(),
                    category, name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * according to your AttributeSet,use the AttrsReader to read your params, name is the
     * styleable name you sit in your xml.at the end ,the typedArray will recycle.
     * for example : Gravity is your attrs prefix . you can write like this :<br/>
     * ResourceHelper. readStyleable(attrs, "Gravity", new AttrsReader() {
     * private int someId; private int other;
     *
     * @Override public void readAttributes(TypedArray ta,int[] styleableArray)
     * {<br/>
     *             someId =
     *             ta.getDimensionPixelSize(styleableArray[0],somedefaultValue);
     *             other=ta.getColor(styleableArray[1], somedefaultValue);<br/>
     *             } }, "gravity","color");
     * @param attrs
     * @param name
     * @param reader
     * @param prefixArrays //which params you need to read, just write down it's resourceName
     */
    public static void readStyleable(AttributeSet attrs, String name,
                                     AttrsReader reader, String... prefixArrays) {
        TypedArray ta = null;
        Context context = BQMM.getInstance().getApplicationContext();
        try {
            // attrArray[i] holds the index of prefixArrays[i] within the styleable, so name
            // Gravity with prefix color looks up Gravity_color, and the reader gets indexes in the
            // order given.
            int[] attrArray = new int[prefixArrays.length];
            for (int i = 0; i < prefixArrays.length; i++) {
                attrArray[i] = ResourceLookup
                        .getId(context, "styleable", name + "_"
                                + prefixArrays[i]);
            }
            // getIds supplies the styleable's full attribute array, which obtainStyledAttributes
            // resolves against the given AttributeSet.
            ta = context.obtainStyledAttributes(attrs, ResourceLookup
                    .getIds(context, "styleable", name));
            if (ta != null)
                reader.readAttributes(ta, attrArray);
        } catch (ClassNotFoundException e) {
            // A missing lookup class means the reader is never called.
            e.printStackTrace();
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if the reader throws;
            // it must not be used afterward.
            if (ta != null)
                ta.recycle();
        }
    }

}
