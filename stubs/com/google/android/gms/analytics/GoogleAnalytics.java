/*
 * Small stand-in for the Google Analytics library (com.google.android.gms.analytics), used because
 * no package registry here serves it. It holds only the members this app calls, written from the
 * app's callers.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes trackers whose settings come from an XML resource such as res/xml/global_tracker.xml:
 * a resources file of string, integer and bool entries, each kept as name to text value.
 */
public class GoogleAnalytics
{
    private static final String TAG = "GAv4";

    private static GoogleAnalytics staticInstance = null;

    // - Properties
    private final Context mContext;


    // ---------------------------------------------------- Initialisation --------------------------------------------------

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (staticInstance == null)
        {
            Context appContext = context.getApplicationContext();
            staticInstance = new GoogleAnalytics(appContext != null ? appContext : context);
        }

        return staticInstance;
    }

    private GoogleAnalytics(Context context)
    {
        this.mContext = context;
    }


    // ---------------------------------------------------- Public --------------------------------------------------

    /**
     * @param xmlResId id of an XML resource holding the tracker settings
     * @return a new tracker configured from that resource
     */
    public Tracker newTracker(int xmlResId)
    {
        return new Tracker(readSettings(xmlResId));
    }


    // ---------------------------------------------------- Private --------------------------------------------------

    private Map<String, String> readSettings(int xmlResId)
    {
        Map<String, String> settings = new HashMap<>();
        XmlResourceParser parser = null;
        try
        {
            parser = mContext.getResources().getXml(xmlResId);
            String name = null;
            StringBuilder text = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    String tag = parser.getName();
                    if ("string".equals(tag) || "integer".equals(tag) || "bool".equals(tag))
                    {
                        name = parser.getAttributeValue(null, "name");
                        text = new StringBuilder();
                    }
                }
                else if (eventType == XmlPullParser.TEXT)
                {
                    if (text != null)
                    {
                        text.append(parser.getText());
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    if (name != null && text != null)
                    {
                        settings.put(name, text.toString().trim());
                    }
                    name = null;
                    text = null;
                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Could not read tracker settings " + xmlResId, e);
        }
        finally
        {
            if (parser != null)
            {
                parser.close();
            }
        }

        return settings;
    }
}
