/*
 * Converts between a JSON array string and an ArrayList of strings with Gson; the TypeToken keeps
 * the element type that erasure would otherwise lose.
 */
package com.bellera.app.top.utility.local_db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Converters {
    public static ArrayList<String> fromString(String value) {
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    public static String fromArrayList(ArrayList<String> list) {
        return new Gson().toJson(list);
    }

}
