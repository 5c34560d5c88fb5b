package com.calrotia.sleepambience.market;

import com.calrotia.sleepambience.AmbiencePlayer;
import com.calrotia.sleepambience.SoundResources;

/**
 * One track of the market as stored in Parse: name, sound details, submitter, description,
 * download count and the packs it uses.
 */
public class MarketTrack {

    private final String trackName, contDetails, interDetails, submitter, description;
    private final int downloads;
    private final boolean[] packsUsed;

    public MarketTrack(String trackName, String contDetails, String interDetails, String submitter,
                       String description, int downloads, boolean usesBeach, boolean usesCity,
                       boolean usesForest, boolean usesHouse, boolean usesMeditation,
                       boolean usesCountry, boolean usesInstrumental) {
        this.trackName = trackName;
        this.contDetails = contDetails;
        this.interDetails = interDetails;
        this.submitter = submitter;
        this.description = description;
        this.downloads = downloads;
        packsUsed = new boolean[] {usesBeach, usesCity, usesForest, usesHouse, usesMeditation,
                usesCountry, usesInstrumental};
    }

    public String getTrackName() {
        return trackName;
    }

    /** Continuous sounds as "name,volume" pairs. */
    public String getContDetails() {
        return contDetails;
    }

    /** Intermittent sounds as "name,volume,min gap,max gap" groups. */
    public String getInterDetails() {
        return interDetails;
    }

    public String getSubmitter() {
        return submitter;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloads() {
        return downloads;
    }

    /** Beach, city, forest, house, meditation, country, instrumental. */
    public boolean[] getPacksUsed() {
        return packsUsed;
    }

    /**
     * Schema version the track needs: 1 (this app's, Global.getSchemaVersion) when it names only
     * sounds this app holds, 2 otherwise.
     */
    public int getMinVersion() {
        return holdsSounds(contDetails, 2) && holdsSounds(interDetails, 4) ? 1 : 2;
    }

    // Names sit at every step-th item of the comma-separated details
    private static boolean holdsSounds(String details, int step) {
        String[] items = details.split(",");
        if (!items[0].equals(""))
            for (int i = 0; i < items.length; i += step)
                if (AmbiencePlayer.getResourceId(items[i], SoundResources.class) == 0) return false;
        return true;
    }
}
