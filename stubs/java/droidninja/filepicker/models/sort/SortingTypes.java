package droidninja.filepicker.models.sort;

/**
 * Stand-in for droidninja.filepicker.models.sort.SortingTypes of Android-FilePicker (no registry
 * serves it): the orders a document list can be sorted in.
 */
public enum SortingTypes {
    name, none
}
