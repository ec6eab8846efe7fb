/*
 * Keeps a list of distinct URL strings in the app-private file "history.dat" and exposes it as a
 * one-line dropdown adapter. read() must run first, because it creates the list that addUrl, size,
 * getArrayAdapter and write all use. write() saves the list as a version int, a count, and then
 * that many modified-UTF strings, and read() loads it back in the same order.
 */
package com.belritra.dancemusic.extra;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class History {
    private final static String FILENAME = "history.dat";
    private final static int VERSION = 1;
    private Context ctx;
    private ArrayList<String> list;

    public History(Context ctx) {
        this.ctx = ctx;
    }

    public ArrayAdapter<String> getArrayAdapter() {
        return new ArrayAdapter<>(ctx, android.R.layout.simple_dropdown_item_1line, list);
    }

    public void addUrl(String url) {
        // contains compares with equals, so adding "a" twice keeps a single entry at its first
        // position.
        if (!list.contains(url))
            list.add(url);
    }

    public int size() {
        return list.size();
    }

    public void read() {
        // The list is reset before the file is opened, so a missing file yields an empty list,
        // while a file that fails partway keeps the entries read so far.
        list = new ArrayList<>();
        try {
            DataInputStream input = new DataInputStream(ctx.openFileInput(FILENAME));

            // version marker, not used when reading
            input.readInt();
            int cnt = input.readInt();

            while (cnt-- > 0)
                list.add(input.readUTF());
            input.close();
        } catch (IOException io) {
            // file unavailable
        }
    }

    public void write() {
        try {
            DataOutputStream output = new DataOutputStream(ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            output.writeInt(VERSION);
            output.writeInt(list.size());

            for (String url : list)
                output.writeUTF(url);
            output.close();
        } catch (IOException io) {
            // file unavailable
        }
    }
}
