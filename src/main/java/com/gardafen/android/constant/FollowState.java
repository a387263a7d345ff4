/*
 * Maps the three follow states, codes 0 to 2, to the string, icon, text color and background
 * resources shown for each. Five parallel lists hold the data: position i of every resource list
 * belongs to VALUES.get(i), filled once by the static block when the class loads, and the four
 * lookups scan VALUES and read the same position.
 */
package com.gardafen.android.constant;

import com.gardafen.android.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowState {
    public static final int UNFOLLOW = 0;
    public static final int FOLLOW = 1;
    public static final int EACH = 2;

    /**
     * The lists are public and mutable; any entry added, removed or reordered in one must be
     * matched in all five, or lookups return resources of another state.
     */
    public static final List<Integer> VALUES = new ArrayList<Integer>();
    public static final List<Integer> TEXT_RESOURCES = new ArrayList<Integer>();
    public static final List<Integer> ICON_RESOURCES = new ArrayList<Integer>();
    public static final List<Integer> TEXT_COLOR_RESOURCES = new ArrayList<Integer>();
    public static final List<Integer> BACKGROUND_RESOURCES = new ArrayList<Integer>();

    static {
        VALUES.add(UNFOLLOW);
        VALUES.add(FOLLOW);
        VALUES.add(EACH);

        TEXT_RESOURCES.add(R.string.follow_state_off);
        TEXT_RESOURCES.add(R.string.follow_state_on);
        TEXT_RESOURCES.add(R.string.follow_state_each);

        ICON_RESOURCES.add(R.drawable.icon_follow_off);
        ICON_RESOURCES.add(R.drawable.icon_follow_on);
        ICON_RESOURCES.add(R.drawable.icon_follow_each);

        // FOLLOW and EACH share the gray text color and the on background; only their text and
        // icon differ.
        TEXT_COLOR_RESOURCES.add(R.color.white);
        TEXT_COLOR_RESOURCES.add(R.color.gray);
        TEXT_COLOR_RESOURCES.add(R.color.gray);

        BACKGROUND_RESOURCES.add(R.drawable.btn_follow_off_bg);
        BACKGROUND_RESOURCES.add(R.drawable.btn_follow_on_bg);
        BACKGROUND_RESOURCES.add(R.drawable.btn_follow_on_bg);
    }

    /**
     * Each int is boxed and compared with equals, so matching is by value. A code outside 0 to 2,
     * such as 5, finds no match and falls back to position 0, the UNFOLLOW resource.
     */
    public static int getResTextByValue(int value) {
        for (int i = 0; i < VALUES.size(); i++) {
            if (VALUES.get(i).equals(value)) {
                return TEXT_RESOURCES.get(i);
            }
        }
        return TEXT_RESOURCES.get(0);
    }

    public static int getResIconByValue(int value) {
        for (int i = 0; i < VALUES.size(); i++) {
            if (VALUES.get(i).equals(value)) {
                return ICON_RESOURCES.get(i);
            }
        }
        return ICON_RESOURCES.get(0);
    }

    public static int getResTextColorByValue(int value) {
        for (int i = 0; i < VALUES.size(); i++) {
            if (VALUES.get(i).equals(value)) {
                return TEXT_COLOR_RESOURCES.get(i);
            }
        }
        return TEXT_COLOR_RESOURCES.get(0);
    }

    public static int getResBackgroundByValue(int value) {
        for (int i = 0; i < VALUES.size(); i++) {
            if (VALUES.get(i).equals(value)) {
                return BACKGROUND_RESOURCES.get(i);
            }
        }
        return BACKGROUND_RESOURCES.get(0);
    }
}
