/*
 * Keeps an ArrayList mirrored in a text file in the app cache directory, one element per line. The
 * constructor rebuilds the list from that file by parsing each line into a fresh instance of the
 * element class. getInstance keeps one list per identifier in a static map, so callers that pass
 * the same identifier share one object. The overridden add, addAll, remove, removeRange and set
 * calls rewrite the whole file through flush, which writes toString(); clear deletes the file
 * instead.
 */
package com.veltanex;

import android.content.Context;
import android.util.Log;

import com.adlib.util.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileBasedList<T extends Stringable> extends ArrayList<T> {
    /**
     * Named "<identifier>.l" in the cache directory; flush also locks on this object.
     */
    private File mFile;
    /**
     * Created lazily by getInstance and keyed by identifier.
     */
    private static ConcurrentHashMap<String, FileBasedList> sInstanceMap;

    private FileBasedList(String identifier, String cacheDir, Class<T> clazz) {
        mFile = new File(cacheDir, identifier + ".l");
        if(mFile.exists()) {
            FileInputStream fis;
            BufferedReader reader = null;
            String line;

            try {
                fis = new FileInputStream(getFilePath());
                reader = new BufferedReader(new InputStreamReader(fis));

                while ((line = reader.readLine()) != null) {
                    // do not flush while the file is still being read; a line that cannot be
                    // read is skipped
                    try {
                        // newInstance needs an accessible no-arg constructor on clazz; without one
                        // every line throws and the loaded list stays empty.
                        super.add((T) clazz.newInstance().fromString(line));
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {

            } finally {
                CommonUtils.close(reader);
            }
        }
    }

    /**
     * Once a list exists for an identifier, later calls return it unchanged, whatever context or
     * clazz they pass.
     */
    public static <T> FileBasedList getInstance(String identifier, Context context, Class<T> clazz) {
        if(sInstanceMap == null) {
            sInstanceMap = new ConcurrentHashMap<String, FileBasedList>();
        }

        FileBasedList fbl;
        if(sInstanceMap.get(identifier) == null) {
            fbl = new FileBasedList(identifier, context.getApplicationContext().getCacheDir().getAbsolutePath(), clazz);
            sInstanceMap.put(identifier, fbl);
        } else {
            fbl = sInstanceMap.get(identifier);
        }

        return fbl;
    }

    /**
     * Besides emptying this list and deleting its file, this drops every cached instance, so the
     * next getInstance builds a new list from disk.
     */
    public void testClear() {
        clear();
        sInstanceMap.clear();
    }

    //***********
    // CRUD
    //***********
    @Override
    public void add(int location, T object) {
        super.add(location, object);
        flush();
    }

    @Override
    public boolean add(T object) {
        boolean ret = super.add(object);
        flush();
        return ret;
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        boolean ret = super.addAll(location, collection);
        flush();
        return ret;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean ret = super.addAll(collection);
        flush();
        return ret;
    }

    @Override
    public void clear() {
        super.clear();
        // The file is removed rather than rewritten; the next flush recreates it.
        mFile.delete();
    }

    @Override
    public Object clone() {
        // Returns the same object, so a "clone" shares its contents and backing file with the
        // original.
        return this;
    }

    //***********
    // Property
    //***********
    String getFilePath() {
        return mFile.getPath();
    }

    /**
     * Collects, in list order, each element for which comparator.compare(object, element) returns
     * 0; it returns an empty list when nothing matches.
     */
    public List<T> find(T object, Comparator<T> comparator) {
        List<T> result = new ArrayList<T>();

        for(T element : this) {
            if(comparator.compare(object, element) == 0) result.add(element);
        }

        return result;
    }

    public void flush() {
        flush(0);
    }

    /**
     * On a write failure it calls itself with retryCount + 1 while retryCount < 3, so flush()
     * makes at most four attempts, with counts 0, 1, 2 and 3.
     */
    public void flush(int retryCount) {
        // Keeps concurrent flushes of this list from interleaving writes to the same file.
        synchronized (mFile) {
            if(!mFile.exists()) {
                Log.d("FileBasedQueue", "file is not exists. make:" + mFile.getPath());
                if(!mFile.getParentFile().exists()) {
                    mFile.getParentFile().mkdirs();
                }

                try {
                    mFile.createNewFile();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            FileWriter writer = null;
            try {
                // FileWriter without the append flag truncates, so every flush replaces the whole
                // file.
                writer = new FileWriter(mFile);
                writer.write(toString());
                writer.close();
            } catch(Exception e) {
                CommonUtils.close(writer);
                if(retryCount < 3) {
                    Log.d("FileBasedQueue", "cannot write " + mFile.getPath() + ". retry:" + retryCount);
                    flush(retryCount + 1);
                }
                Log.e("FileBasedQueue", "cannot write " + mFile.getPath() + ".");
            }
        }
    }

    @Override
    public T remove(int index) {
        T object = super.remove(index);
        flush();
        return object;
    }

    @Override
    public boolean remove(Object object) {
        boolean ret = super.remove(object);
        flush();
        return ret;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        flush();
    }

    @Override
    public T set(int location, T object) {
        T ret = super.set(location, object);
        flush();
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        for(T element : this) {
            ret += element.toString() + "\n";
        }

        return ret;
    }
}
