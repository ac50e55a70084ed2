/*
 * Holds the single Room database for purchases, built lazily on first use and shared by every
 * caller of getInstance.
 */
package com.example.subs3.billingv3.disk;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class PurchasesDatabase extends RoomDatabase {

    public abstract PurchasesDao purchasesDao();
    private static volatile PurchasesDatabase INSTANCE;
    private final static String DATABASE_NAME = "subscriptions-db";

    public static PurchasesDatabase getInstance(final Context context) {
        // The volatile field and the second null check inside the lock give one build even when
        // threads race. Using the application context avoids holding an Activity for the
        // database's lifetime.
        if (INSTANCE == null) {
            synchronized (PurchasesDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private static PurchasesDatabase buildDatabase(final Context appContext) {
        // On a schema version change the tables are dropped and recreated.
        return Room.databaseBuilder(appContext, PurchasesDatabase.class, DATABASE_NAME).fallbackToDestructiveMigration().build();
    }

}
