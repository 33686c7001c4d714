package com.welmetia.screenshot;

import com.welmetia.screenshot.util.AppUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Lets a test take the rooted path without an su file on the machine. */
@Implements(AppUtils.class)
public class ShadowAppUtils {
    public static boolean rooted;

    @Implementation
    public static boolean isRooted() {
        return rooted;
    }
}
