/*
 * Holds one parsed config reply. The three path strings sit at the top level as public fields.
 * Every list lives in the nested ConfigData and is reached only through the outer getters. The
 * config is cached as a JSON string and parsed again where needed, as EmployerProfileActivityOne
 * does for its industry list. Every class here is Serializable, so the parsed object or any single
 * item can be put into an Intent or Bundle.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson fills this from the app config reply (APP_CONFIG): the lists behind the pickers, the plans
 * and the file paths. The lists sit under "data"; each list item's toString() is the text shown
 * in the pickers.
 */
public class CityResponse implements Serializable {

    /**
     * These three strings are read straight from the public fields; there are no getters for them.
     */
    @SerializedName("messageFilePath")
    @Expose
    public String messageFilePath;

    @SerializedName("profileImagePath")
    @Expose
    public String profileImagePath;

    @SerializedName("receiptUrl")
    @Expose
    public String receiptUrl;

    /**
     * Every list getter reads through this object, so it must be present. A reply without "data"
     * leaves it null, and any list getter then throws NullPointerException.
     */
    @SerializedName("data")
    @Expose
    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    /**
     * Each getter returns the list Gson built for its key, or null when that key is missing even
     * though data exists.
     */
    public List<CategoryOption> getCategoryOptions() {
        return data.categoryOptions;
    }

    public List<Category> getCategories() {
        return data.categories;
    }

    public List<Role> getRoles() {
        return data.roles;
    }

    public List<Designation> getDesignations() {
        return data.designations;
    }

    public List<QualificationOption> getQualifications() {
        return data.qualifications;
    }

    public List<City> getCities() {
        return data.cities;
    }

    /**
     * The name differs from the field: this returns the list filled from the "languages" key.
     */
    public List<LanguageOption> getLanguageOptions() {
        return data.languages;
    }

    public List<PackageItem> getPackages() {
        return data.packages;
    }

    public List<PackageKey> getPackageKeys() {
        return data.packageKeys;
    }

    public List<ReferralConfig> getReferralConfigs() {
        return data.referralConfigs;
    }

    /**
     * The lists of the config.
     */
    public static class ConfigData implements Serializable {
        /**
         * ConfigData has no getters. The enclosing CityResponse reads these private fields
         * directly, which Java allows for a nested class's members.
         */
        @SerializedName("categoryOptions")
        @Expose
        private List<CategoryOption> categoryOptions;

        @SerializedName("categories")
        @Expose
        private List<Category> categories;

        @SerializedName("roles")
        @Expose
        private List<Role> roles;

        @SerializedName("designations")
        @Expose
        private List<Designation> designations;

        @SerializedName("qualifications")
        @Expose
        private List<QualificationOption> qualifications;

        @SerializedName("cities")
        @Expose
        private List<City> cities;

        @SerializedName("languages")
        @Expose
        private List<LanguageOption> languages;

        @SerializedName("packages")
        @Expose
        private List<PackageItem> packages;

        @SerializedName("packageKeys")
        @Expose
        private List<PackageKey> packageKeys;

        @SerializedName("referralConfigs")
        @Expose
        private List<ReferralConfig> referralConfigs;
    }

    /**
     * A job category; industryId names the industry (Category) it belongs to.
     */
    public static class CategoryOption implements Serializable {
        /**
         * Roles link to categories, and categories to industries, by matching these string ids.
         * Nothing in this class builds those links, so a caller must match the ids itself.
         */
        @SerializedName("categoryId")
        @Expose
        private String categoryId;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("industryId")
        @Expose
        public String industryId;

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * An industry.
     */
    public static class Category implements Serializable {
        @SerializedName("industryId")
        @Expose
        private String industryId;

        @SerializedName("name")
        @Expose
        private String name;

        public String getIndustryId() {
            return industryId;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A job role; categoryId names its CategoryOption.
     */
    public static class Role implements Serializable {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("categoryId")
        @Expose
        public String categoryId;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A designation.
     */
    public static class Designation implements Serializable {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * One qualification row: the graduate, post-graduate and higher qualification names.
     */
    public static class QualificationOption implements Serializable {
        /**
         * The three names are independent columns of one row, and a missing key leaves only that
         * one null.
         */
        @SerializedName("ugQualification")
        @Expose
        private String ugQualification;

        @SerializedName("pgQualification")
        @Expose
        private String pgQualification;

        @SerializedName("postPgQualification")
        @Expose
        private String postPgQualification;

        public String getUgQualification() {
            return ugQualification;
        }

        public String getPgQualification() {
            return pgQualification;
        }

        public String getPostPgQualification() {
            return postPgQualification;
        }
    }

    /**
     * A city and its state.
     */
    public static class City implements Serializable {
        @SerializedName("name")
        @Expose
        private String name;

        /**
         * Read through getStateName. toString shows only the city name, so two cities with the
         * same name in different states look alike in a picker.
         */
        @SerializedName("state")
        @Expose
        private String state;

        public String getName() {
            return name;
        }

        public String getStateName() {
            return state;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A language.
     */
    public static class LanguageOption implements Serializable {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A plan for sale. type is "C" (job seeker) or "E" (employer); amount is in rupees.
     */
    public static class PackageItem implements Serializable {
        @SerializedName("productId")
        @Expose
        private String productId;

        @SerializedName("type")
        @Expose
        private String type;

        @SerializedName("planName")
        @Expose
        private String planName;

        /**
         * Text, not a number: "499" must be parsed, for example Integer.parseInt gives 499, before
         * any calculation. A non-numeric value makes that parse throw NumberFormatException.
         */
        @SerializedName("amount")
        @Expose
        private String amount;

        /**
         * GstPer and PlanDetail are public with no getters, and their JSON keys are capitalised
         * exactly like the fields.
         */
        @SerializedName("GstPer")
        @Expose
        public String GstPer;

        @SerializedName("PlanDetail")
        @Expose
        public String PlanDetail;

        public String getProductId() {
            return productId;
        }

        public String getType() {
            return type;
        }

        public String getPlanName() {
            return planName;
        }

        public String getAmount() {
            return amount;
        }
    }

    /**
     * The payment key.
     */
    public static class PackageKey implements Serializable {
        @SerializedName("key")
        @Expose
        private String key;

        public String getKey() {
            return key;
        }
    }

    /**
     * A referral setting.
     */
    public static class ReferralConfig implements Serializable {
        @SerializedName("value")
        @Expose
        private String value;

        public String getValue() {
            return value;
        }
    }
}
