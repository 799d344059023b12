package com.lorlavik.jobapp.state;

import java.util.ArrayList;

/**
 * The filter of the job and candidate lists (FilterActivity): the picked roles, experience ranges,
 * locations and salary ranges, the search texts of the location and role tabs, and the tab modes.
 * Every field is static, so the whole process shares one copy of these lists and flags, and
 * nothing locks around them.
 */
public class ChatSyncState {

    public static ArrayList<String> selectedRoles = new ArrayList<>();
    public static ArrayList<String> selectedExperiences = new ArrayList<>();
    public static ArrayList<String> selectedLocations = new ArrayList<>();
    public static ArrayList<String> selectedSalaries = new ArrayList<>();
    public static boolean isApplied = false;

    public static String locationSearchText = "";
    public static String roleSearchText = "";

    public static Integer locationMode = 1;
    public static Integer roleMode = 2;
    public static Integer experienceMode = 3;
    public static Integer salaryMode = 4;

    /**
     * Resets isApplied along with the four lists, so hasSelections() returns false afterwards.
     */
    public static void clearSelections() {

        selectedRoles.clear();
        selectedExperiences.clear();
        selectedLocations.clear();
        selectedSalaries.clear();
        isApplied = false;
    }

    public static boolean hasSelections() {
        return selectedRoles.size() > 0 ||
                selectedExperiences.size() > 0 ||
                selectedLocations.size() > 0 ||
                selectedSalaries.size() > 0;
    }
}
