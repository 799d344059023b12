/*
 * Holds the compound and global code strings that Gson reads from the compound_code and
 * global_code keys, readable only through toString, which prints each value in quotes, or 'null'
 * when its key is absent.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class PlusCode {

    @SerializedName("compound_code")
    private String compoundCode;

    @SerializedName("global_code")
    private String globalCode;

    @Override
    public String toString() {
        return

                "PlusCode{" +
                        "compound_code = '" + compoundCode + '\'' +
                        ",global_code = '" + globalCode + '\'' +
                        "}";
    }
}
