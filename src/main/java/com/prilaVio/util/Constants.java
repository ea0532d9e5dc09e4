/*
 * Gathers shared constants: the table names, column names and schema version used by the database
 * classes, plus string keys, option values and two durations in milliseconds. Interface fields are
 * implicitly public, static and final, so any class can read them as Constants.X. Primitive and
 * string constants set by literals are inlined into the classes that read them, so changing one
 * needs those classes recompiled.
 */
package com.prilaVio.util;

public interface Constants {

    public static final boolean AMAZON = false;

    /**
     * These names are built into the CREATE statements in DbHelper. onCreate runs only for a new
     * database file, so a rename here reaches existing files only if DB_VERSION is raised as well.
     */
    public static final String  CONTACTS_TABLE = "contacts_table";
    public static final String CONTACT_NAME ="contact_name";
    public static final String CONTACT_NUMBER ="contact_number";
    public static final String CONTACT_SELECTED ="contact_selected";
    public static final String FAV_TABLE = "fav_table";
    public static final String FAV_CONTENT = "fav_content";
    /**
     * Raising this makes DbHelper's onUpgrade drop and recreate both tables, deleting all stored
     * rows.
     */
    public static final int DB_VERSION = 1;
    public static final String CONTACT_NAME_PHONE = "name";
    public static final String CONTACT_PHONENUMBER = "phoneNumber";



    /**
     * DbManager opens SharedPreferences under this name in private mode.
     */
    public static final String PREFERENCE_NAME = "prefs";
    public static final String ENABLE_RECORD = "enableRecord";
    public static final String IF_TAPPED = "ifTapped";
    public static final String STOP_TAPPED = "stop_recording_tapped";
    public static final String IF_RECORDING = "recordingState";
    public static final String RECORD_ALL_CALLS = "recordAllCalls";
    public static final String CALL_FILTER_ENABLED = "call_filter_enabled";

    public static final String TAB_TYPE = "tabType";
    public static final String ENABLE_AUTO_RECORD = "enableAutoRecord";

    public static final String CONTACT_NOT_IN_LIST = "contactNotInList";
    public static final String Demo_Pref = "Demo_Pref";

    public static final String NEVER = "never";
    public static final String TWO_DAYS = "two_days";
    public static final String ONE_WEEK = "one_week";
    public static final String ONE_MONTH = "one_month";

    /**
     * 60 × 1000 = 60,000 ms, one minute.
     */
    public static final int RECORDING_ONE_MIN = 60*1000;
    /**
     * 500 × 60 × 1000 = 30,000,000 ms, or 500 minutes. This stays well within int range.
     */
    public static final int RECORDING_UNLIMITED = 500*60*1000;


    public static final String RECORDING_TIME = "recording_time";
    public static final String LAST_RECORDED = "last_recorded";
    public static final String MANUAL_STOP = "stop_recording_manually";
    public static final String AUTORECORDING_STARTED = "auto_recording_started";
    public static final String MANUALLY_RECORDING_STARTED = "manually_recording_started";
    public static final String SHOW_NOTIFICATION = "show_notification";

    public static final String OFFSHOOK_STATE_TRUE = "recorderState";


    public static final String RECORD_BOTH = "record_both";
    public static final String RECORD_FILTER = "record_only_outgoing";
    public static final String RECORD_ONLY_INCOMING = "record_only_incoming";


    public static final String INCOMING = "incoming";
    public static final String SHOW_TOASTS= "show_toasts";
    public static final String CHECKBOX_STATE="check";
    public static final String CONTACT_IMAGE="contact_image";
    public static final String VIEW_RECORDS="view_records";

    public static final String PACKAGE_NAME="com.milelia.service";




}
