package com.lorlavik.jobapp.database;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j_2;

public abstract class JobAppDatabase extends j_2 {

    public abstract ChatMessageDao chatMessageDao();
    public abstract ChatUserDao chatUserDao();

    private static JobAppDatabase INSTANCE;

    private static JobAppDatabase buildDatabase(Context context) {
        j_2.a_2 builder =
                i_2.a(
                        context,
                        JobAppDatabase.class,
                        "jobsapp.db"
                );

        builder.a();

        builder.c();


        return (JobAppDatabase) builder.b();
    }

    /**
     * Builds the database on the first call and returns that same instance after that. The context
     * passed on later calls is not used.
     */
    public static JobAppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = buildDatabase(context);
        }
        return INSTANCE;
    }
}
