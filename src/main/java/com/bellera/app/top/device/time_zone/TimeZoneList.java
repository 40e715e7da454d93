package com.bellera.app.top.device.time_zone;

import com.bellera.app.top.business.models.TimeZoneModel;

import java.util.ArrayList;

/**
 * The time zones offered in the settings: the United States zones under one title row.
 */
public class TimeZoneList {

    public ArrayList<TimeZoneModel> getZonalArrayList() {
        ArrayList<TimeZoneModel> zones = new ArrayList<>();
        zones.add(new TimeZoneModel("United States", "", "", "", true));
        zones.add(new TimeZoneModel("Eastern Time", "America/New_York", "GMT-05:00", "EST", false));
        zones.add(new TimeZoneModel("Central Time", "America/Chicago", "GMT-06:00", "CST", false));
        zones.add(new TimeZoneModel("Mountain Time", "America/Denver", "GMT-07:00", "MST", false));
        zones.add(new TimeZoneModel("Mountain Time - Arizona", "America/Phoenix", "GMT-07:00", "MST", false));
        zones.add(new TimeZoneModel("Pacific Time", "America/Los_Angeles", "GMT-08:00", "PST", false));
        zones.add(new TimeZoneModel("Alaska Time", "America/Anchorage", "GMT-09:00", "AKST", false));
        zones.add(new TimeZoneModel("Hawaii Time", "Pacific/Honolulu", "GMT-10:00", "HST", false));
        return zones;
    }
}
