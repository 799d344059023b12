package com.google.android.gms.location.places;

/**
 * Stand-in for the retired Google Places SDK class of the same name (old play-services-places,
 * served by no registry). It only carries the type filter the app sets on it.
 */
public class AutocompleteFilter {

    /**
     * The filter is only stored in this stub and nothing reads it, while the SDK's filter limits
     * autocomplete predictions to that place type.
     */
    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {

        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
