package com.fenterio.commerce;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Key/value store backed by the properties file at the given path; every setter rewrites the whole
 * file straight away.
 */
public class AndroidProps {
    /** path of the file where we store properties */
    private String path ;

    /** stores all of the entries */
    private Properties properties ;
    private boolean dirty ;

    public AndroidProps(String which) {
        this.path = which;
        properties = new Properties();
        dirty = false;

        // A missing or unreadable file is only printed to stdout; the store then starts empty and
        // the next save creates the file.
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                properties.load(in);
            }
        } catch(FileNotFoundException xx) {
            System.out.println(String.format("WinProperties open failed %s", path));
        } catch(IOException xx) {
            System.out.println(String.format("WinProperties IOException %s", path));
        }
    }

    /**
     * save changes to file if needed
     */
    public boolean save() {
        boolean rc = true;

        if(dirty) {
            rc = storeToFile();
            // The flag is cleared even when the write failed, so a later save() does not retry it.
            dirty = false;
        }
        return(rc);
    }

    /**
     * actually store the file to disk
     */
    protected boolean storeToFile() {
        boolean rc = true;

        try {
            try (FileOutputStream out = new FileOutputStream(path)) {
                properties.store(out, null);
            }
        } catch(FileNotFoundException xx) {
            rc = false;
            System.out.println(String.format("WinProperties.save open failed %s", path));
        } catch(IOException xx) {
            rc = false;
            System.out.println(String.format("WinProperties.save IOException %s", path));
        }
        return rc;
    }

    /**
     * get a keyed entry
     */
    public String getString(String key) {
        return(properties.getProperty(key));
    }

    /**
     * set or replace a keyed string value. File may be updated
     */
    public void setString(String key, String newEntry) {
        // Properties rejects a null key or value with NullPointerException, and then nothing is
        // marked dirty or saved.
        properties.setProperty(key, newEntry);
        dirty = true;
        save();
    }

    /**
     * get an int from a keyed entry. Returns 0 if not set or invalid value
     */
    public int getInt(String key) {
        int rc = 0;

        // A stored "0", a missing key and text like "abc" all come back as 0.
        String value = properties.getProperty(key);
        if(null != value) {
            try {
                rc = Integer.parseInt(value);
            } catch(NumberFormatException xx) {
                ;
            }
        }
        return rc;
    }

    /**
     * store an int to a keyed entry. File may be updated
     */
    public void setInt(String key, int value) {
        dirty = true;
        // Written as decimal text, e.g. -42 becomes "-42", which getInt parses back.
        properties.setProperty(key, String.format("%d", value));
        save();
    }
}
