/*
 * Room database for the chat tables, built once per process under the file name jobsapp.db and
 * handed out by getInstance. getInstance is synchronized, so concurrent first calls build only one
 * instance; later calls return that instance and ignore the context they pass.
 */
package com.lorlavik.jobapp.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class JobAppDatabase extends RoomDatabase {

    public abstract ChatMessageDao chatMessageDao();
    public abstract ChatUserDao chatUserDao();

    private static JobAppDatabase INSTANCE;

    private static JobAppDatabase buildDatabase(Context context) {
        RoomDatabase.Builder<JobAppDatabase> builder =
                Room.databaseBuilder(
                        context,
                        JobAppDatabase.class,
                        "jobsapp.db"
                );

        // Lets DAO calls run on the main thread without Room rejecting them.
        builder.allowMainThreadQueries();

        // With no migrations given, a schema version change drops and rebuilds the tables, and the
        // stored chats are lost.
        builder.fallbackToDestructiveMigration();


        return builder.build();
    }

    public static synchronized JobAppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = buildDatabase(context);
        }
        return INSTANCE;
    }
}
