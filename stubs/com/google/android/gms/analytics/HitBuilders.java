/*
 * Small stand-in for the Google Analytics library (com.google.android.gms.analytics), used because
 * no package registry here serves it. It holds only the members this app calls, written from the
 * app's callers.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders for hit parameter maps.
 */
public class HitBuilders
{
    /**
     * Builds an event hit: "&amp;ec" category, "&amp;ea" action, "&amp;el" label. Null values are
     * left out.
     */
    public static class EventBuilder
    {
        // - Properties
        private String mCategory;
        private String mAction;
        private String mLabel;


        /**
         * The library's EventBuilder also puts the hit type "&t" as "event" into the map; here,
         * build() gives only &ec, &ea and &el.
         */
        public EventBuilder()
        {
        }

        public EventBuilder setCategory(String category)
        {
            this.mCategory = category;
            return this;
        }

        public EventBuilder setAction(String action)
        {
            this.mAction = action;
            return this;
        }

        public EventBuilder setLabel(String label)
        {
            this.mLabel = label;
            return this;
        }

        public Map<String, String> build()
        {
            Map<String, String> hit = new LinkedHashMap<>();
            putIfSet(hit, "&ec", mCategory);
            putIfSet(hit, "&ea", mAction);
            putIfSet(hit, "&el", mLabel);
            return hit;
        }

        private static void putIfSet(Map<String, String> hit, String key, String value)
        {
            if (value != null)
            {
                hit.put(key, value);
            }
        }
    }
}
