/*
 * Stores protobuf messages in the sync preferences as text, one Base64 string per line. PrefList
 * and PrefMap implement List and Map over an in-memory copy. That copy is loaded from the
 * preference on first access and written back whole after each change. Lines that are empty or
 * fail to decode are dropped while loading, so a damaged entry costs only itself. Neither
 * collection synchronizes its methods; AppEventSender wraps its PrefList for that.
 */
package com.appbrain.banner;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.appbrain.proto.ProtoMessage;
import com.appbrain.proto.ProtoParser;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.Log2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

final class ProtoPrefs {

    public static String encode(ProtoMessage proto) {
        // NO_WRAP keeps each Base64 string on one line, so the newline separator used by the
        // collections never appears inside an entry.
        return Base64.encodeToString(proto.toByteArray(), Base64.NO_WRAP);
    }

    private static Object decode(ProtoParser parser, String encoded) {
        // getLines on an empty preference yields one empty string; this check turns that into null
        // instead of a parse error.
        if (encoded.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
            return parser.parse(bytes);
        } catch (Exception e) {
            Log2.error("Couldn't decode proto in preflist " + e.getMessage());
        }
        return null;
    }

    public static void putString(String key, String str) {
        ConfigHolder.Initializer.ensureInitialized();
        AppBrainPrefs.applyEdits(AppBrainPrefs.getInstance().getSyncPrefs().edit().putString(key, str));
    }

    public static void appendSeparator(StringBuilder sb) {
        // The separator is placed before every entry except the first, so n entries produce n-1
        // newlines and no trailing one.
        if (sb.length() > 0) {
            sb.append("\n");
        }
    }

    public static String[] getLines(String key) {
        ConfigHolder.Initializer.ensureInitialized();
        String p = AppBrainPrefs.getInstance().getSyncPrefs().getString(key, "");
        // Splitting on newlines undoes save. split drops trailing empty strings but keeps inner
        // ones, and decode turns those into null.
        String[] split = p.split("\n");
        return split;
    }

    public static Object parse(ProtoParser parser, String s) {
        Object proto = ProtoPrefs.decode(parser, s);
        return proto;
    }

    public static final class PrefList implements List<ProtoMessage> {
        private final String key;
        private final ProtoParser parser;
        /**
         * Null until any method is first called. load fills it once and never rereads the
         * preference afterwards.
         */
        private List<ProtoMessage> items;
        private final int maxSize;

        public PrefList(String key, ProtoParser parser) {
            this.key = key;
            this.parser = parser;
            this.maxSize = 32;
        }

        private void load() {
            if (items == null) {
                items = new ArrayList<ProtoMessage>();
                for (String s : ProtoPrefs.getLines(key)) {
                    Object proto = parse(parser, s);
                    if (proto != null) {
                        items.add((ProtoMessage) proto);
                    }
                }
                // A stored list longer than the limit is trimmed on load, but the shorter list is
                // only written back by the next change.
                enforceLimit("init");
            }
        }

        private void save() {
            StringBuilder sb = new StringBuilder();
            for (ProtoMessage proto2 : items) {
                ProtoPrefs.appendSeparator(sb);
                sb.append(ProtoPrefs.encode(proto2));
            }
            ProtoPrefs.putString(key, sb.toString());
        }

        @Override
        public void add(int index, ProtoMessage element) {
            // Every mutator follows the order load, change, enforceLimit for additions, then save.
            // save re-encodes and rewrites the whole list each time.
            load();
            items.add(index, element);
            enforceLimit("add_index");
            save();
        }

        @Override
        public boolean add(ProtoMessage element) {
            load();
            // When every entry was appended at the end, adding a 33rd message drops index 0, the
            // oldest, before saving.
            boolean ret = items.add(element);
            enforceLimit("add");
            save();
            return ret;
        }

        @Override
        public boolean addAll(int index, @NonNull Collection<? extends ProtoMessage> elements) {
            load();
            // save runs only when addAll reports a change, so adding an empty collection leaves
            // the preference untouched.
            if (items.addAll(index, elements)) {
                enforceLimit("addAll");
                save();
                return true;
            }
            return false;
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends ProtoMessage> elements) {
            load();
            if (items.addAll(elements)) {
                enforceLimit("addAll");
                save();
                return true;
            }
            return false;
        }

        @Override
        public void clear() {
            load();
            // Saves an empty string, which loads back as an empty list.
            items.clear();
            save();
        }

        @Override
        public boolean contains(Object object) {
            load();
            return items.contains(object);
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> collection) {
            load();
            return items.containsAll(collection);
        }

        @Override
        public ProtoMessage get(int index) {
            load();
            return items.get(index);
        }

        @Override
        public int indexOf(Object object) {
            load();
            return items.indexOf(object);
        }

        @Override
        public boolean isEmpty() {
            load();
            return items.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<ProtoMessage> iterator() {
            load();
            // Iterators, list iterators and sublists expose the inner list directly. Changes made
            // through them reach only memory, until a mutator of this class saves.
            return items.iterator();
        }

        @Override
        public int lastIndexOf(Object object) {
            load();
            return items.lastIndexOf(object);
        }

        @NonNull
        @Override
        public ListIterator<ProtoMessage> listIterator() {
            load();
            return items.listIterator();
        }

        @NonNull
        @Override
        public ListIterator<ProtoMessage> listIterator(int location) {
            load();
            return items.listIterator(location);
        }

        @Override
        public ProtoMessage remove(int index) {
            load();
            ProtoMessage ret = items.remove(index);
            save();
            return ret;
        }

        @Override
        public boolean remove(Object object) {
            load();
            // Removing an absent object returns false without rewriting the preference.
            if (items.remove(object)) {
                save();
                return true;
            }
            return false;
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> collection) {
            load();
            if (items.removeAll(collection)) {
                save();
                return true;
            }
            return false;
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> collection) {
            load();
            if (items.retainAll(collection)) {
                save();
                return true;
            }
            return false;
        }

        @Override
        public ProtoMessage set(int index, ProtoMessage object) {
            load();
            // set skips enforceLimit because it leaves the size unchanged.
            ProtoMessage ret = items.set(index, object);
            save();
            return ret;
        }

        @Override
        public int size() {
            load();
            return items.size();
        }

        @NonNull
        @Override
        public List<ProtoMessage> subList(int start, int end) {
            load();
            return items.subList(start, end);
        }

        @NonNull
        @Override
        public Object[] toArray() {
            load();
            return items.toArray();
        }

        @NonNull
        @Override
        public <T> T[] toArray(@NonNull T[] array) {
            load();
            return items.toArray(array);
        }

        /**
         * Runs only when the size goes past maxSize (32). The loop removes the oldest entries from
         * the front until the size is back at maxSize; 33 entries become 32.
         */
        private void enforceLimit(String where) {
            if (items.size() > maxSize) {
                Log2.error("Collection size was " + items.size() + ", > " + maxSize + " @" + where);
                items.size();
                while (items.size() > maxSize) {
                    items.remove(0);
                }
            }
        }
    }

    public static final class PrefMap implements Map<String, ProtoMessage> {
        private final String key;
        private final ProtoParser parser;
        /**
         * Null until first access, like PrefList.items. No size limit applies to the map.
         */
        private Map<String, ProtoMessage> map;

        public PrefMap(String key, ProtoParser parser) {
            this.key = key;
            this.parser = parser;
        }

        private void load() {
            if (map == null) {
                map = new HashMap<String, ProtoMessage>();
                for (String s : ProtoPrefs.getLines(key)) {
                    // Each line is a key and an encoded value, split at the first space only so
                    // the value stays whole. Lines without a space are skipped.
                    String[] parts = s.split(" ", 2);
                    if (parts.length == 2) {
                        String str = parts[0];
                        Object proto = parse(parser, parts[1]);
                        // Entries with an empty key or an undecodable value are dropped. A
                        // duplicate key keeps the value from the later line.
                        if (str.length() > 0 && proto != null) {
                            map.put(parts[0], (ProtoMessage) proto);
                        }
                    }
                }
            }
        }

        private void save() {
            StringBuilder sb = new StringBuilder();
            // HashMap iteration order is not fixed, so the saved line order can differ from
            // insertion order; load does not depend on that order.
            for (Map.Entry<String, ProtoMessage> entry : map.entrySet()) {
                ProtoPrefs.appendSeparator(sb);
                sb.append(entry.getKey()).append(" ");
                sb.append(ProtoPrefs.encode(entry.getValue()));
            }
            ProtoPrefs.putString(key, sb.toString());
        }

        @Override
        public void clear() {
            load();
            map.clear();
            save();
        }

        @Override
        public boolean containsKey(Object key) {
            load();
            return map.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value) {
            load();
            return map.containsValue(value);
        }

        @NonNull
        @Override
        public Set<Map.Entry<String, ProtoMessage>> entrySet() {
            load();
            // entrySet, keySet and values expose the inner map. Edits made through them are saved
            // only by the next mutating call of this class.
            return map.entrySet();
        }

        @Override
        public ProtoMessage get(Object key) {
            load();
            return map.get(key);
        }

        @Override
        public boolean isEmpty() {
            load();
            return map.isEmpty();
        }

        @NonNull
        @Override
        public Set<String> keySet() {
            load();
            return map.keySet();
        }

        @Override
        public ProtoMessage put(String key, ProtoMessage value) {
            load();
            // put saves even when the same value was already stored, unlike the list's add paths
            // that check for a change.
            ProtoMessage ret = map.put(key, value);
            save();
            return ret;
        }

        @Override
        public void putAll(@NonNull Map<? extends String, ? extends ProtoMessage> map) {
            load();
            this.map.putAll(map);
            save();
        }

        @Override
        public ProtoMessage remove(Object key) {
            load();
            // Saves even when the key was absent.
            ProtoMessage ret = map.remove(key);
            save();
            return ret;
        }

        @Override
        public int size() {
            load();
            return map.size();
        }

        @NonNull
        @Override
        public Collection<ProtoMessage> values() {
            load();
            return map.values();
        }
    }
}
