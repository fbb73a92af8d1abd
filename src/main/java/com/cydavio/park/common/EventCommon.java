/*
 * Turns an event type code into an EventType and switches on it; the int overload converts to a
 * string and back so both paths meet in one method.
 */
package com.cydavio.park.common;

import android.content.Context;

public class EventCommon {
    /**
     * 分发
     */
    public static final void forware(Context context, int type, String eventOjb) {
        forware(context, String.valueOf(type), eventOjb);
    }

    /**
     * 分发
     */
    public static final void forware(Context context, String type, String eventOjb) {
        EventType event = EventType.getCode(Integer.valueOf(type));
        switch (event) {
            default:
                break;
        }
    }

}
