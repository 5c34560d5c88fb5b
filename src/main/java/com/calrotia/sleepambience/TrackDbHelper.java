/*
 * Creates the version 1 SQLite database with a single tracks table and fills it with sixteen
 * built-in tracks the first time it is created. Seeding goes through the owning TrackDatabase's
 * insertTrackInto, using the database handed to onCreate. Each cont entry is a sound name followed
 * by an intensity from 0 to 100, which becomes a volume of intensity divided by 100. Each inter
 * entry also carries a minimum and a maximum delay in seconds.
 */
package com.calrotia.sleepambience;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TrackDbHelper extends SQLiteOpenHelper { 

	final TrackDatabase owner;
	public TrackDbHelper(TrackDatabase trackDatabase, Context ctx) {
		super(ctx, "dbsleepambience", null, 1);
		owner = trackDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY aliases the rowid. trackname has no unique constraint, so two
		// rows may share a name.
		db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY ASC, trackname TEXT, cont TEXT, inter TEXT);");
		
		initializeDb(db);
	}
	
	/**
	 * The body is empty, so raising the version number leaves the existing table and its rows as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private void initializeDb(SQLiteDatabase db) {
		// For example, "scuba,100" loops scuba at volume 1.0. "whale,37,40,93" plays whale at
		// volume 0.37 after a delay of 40 + floor(random × 54) seconds, anywhere from 40 to 93,
		// and schedules it again each time it ends.
		owner.insertTrackInto(
				db,
				"Deep oceans of calm",
				"scuba,100,stormy_sea,10,negative_future,30,wind_chimes,5",
				"whale,37,40,93,wave,15,10,50,dolphin_2,30,45,105,orca,6,36,84,dolphin_1,15,40,93"
			);
		owner.insertTrackInto(
				db,
				"Dreaming of you",
				"guitar_arpeggio,22,waves_against_boat,40",
				"thunder_2,30,25,60,thunder_3,17,25,60"
			);
		owner.insertTrackInto(
				db,
				"Eden's rain",
				"rainstorm,50,tree_frogs,6,spring_peepers,6",
				"thunder_2,52,12,69,thunder_3,23,44,106"
			);
		owner.insertTrackInto(
				db,
				"Garden soul",
				"cello,22,wind_chimes,18",
				"lyrebird_call,13,25,42,nightingale_1,12,25,94,nightingale_2,16,33,67,nightingale_3,13,47,147,nightingale_5,18,34,74,flute_2,5,25,64"
			);
		owner.insertTrackInto(
				db,
				"Healing drums",
				"peace_pagoda,80,campfire,40,negative_future,50,wind_chimes,5",
				"wind,95,40,92,bat,5,30,78,nightingale_5,10,30,78,wind,80,25,80"
			);
		owner.insertTrackInto(
				db,
				"Heavenly circuit",
				"wind_chimes,8,nether_strings,23",
				"arabic_choir,20,13,31,grackle_2,16,21,49,grackle_1,15,30,78"
			);
		owner.insertTrackInto(
				db,
				"Intertwining realms",
				"promised_rapture,35",
				"discovery_1,66,25,59,discovery_2,42,60,139"
			);
		owner.insertTrackInto(
				db,
				"Laundry cat",
				"clothes_dryer,67",
				"cat_meow,18,13,31"
			);
		owner.insertTrackInto(
				db,
				"Mid-day nap",
				"sprinkler,24",
				"faucet,46,42,98,microwave,30,31,72"
			);
		owner.insertTrackInto(
				db,
				"Night under the stars",
				"campfire,76",
				"coyote_1,28,30,78,coyote_2,24,38,89"
			);
		owner.insertTrackInto(
				db,
				"Peaceful garden",
				"wind_chimes,23,fountain,7",
				"cat_meow,48,17,40,frog,59,55,128,dog_2,80,50,116,cat_purr,100,30,78,red_squirrel_1,38,30,78"
			);
		owner.insertTrackInto(
				db,
				"Rainy forest",
				"rainstorm,31",
				"bat,34,14,33,owl,58,30,78"
			);
		owner.insertTrackInto(
				db,
				"River of renewal",
				"small_river,17",
				"new_glory,45,20,47"
			);
		owner.insertTrackInto(
				db,
				"Soothing rest",
				"eternal_accompaniment,30,rainstorm,25,windy_forest,12",
				"forgotten_lotus,43,25,59"
			);
		// An empty inter string splits into one empty element, so play builds zero intermittent
		// sounds and schedules no timers.
		owner.insertTrackInto(
				db,
				"Summer home",
				"fleeting_glimpse,100,fan,18,fountain,7",
				""
			);
		// foghorn and seagull_1 each appear twice, and each entry gets its own independent timer
		// cycle.
		owner.insertTrackInto(
				db,
				"Winter beach",
				"calm_waves,46,pebble_beach,23,gull_beach,29",
				"seagull_2,47,30,78,seagull_1,55,30,78,foghorn,46,30,78,wave,58,30,78,seagull_1,48,40,80,fulmar,18,30,78,foghorn,46,30,78"
			);
	}
}
