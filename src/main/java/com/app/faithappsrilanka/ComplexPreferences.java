/*
 * Keeps objects in a named SharedPreferences file, so they outlive the instance: a JSONObject as
 * its JSON text, any other value (models, lists, boxed primitives, strings) as Base64 of its Java
 * serialization, which needs it to be Serializable.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class ComplexPreferences {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof JSONObject) {
            editor.putString(key, value.toString());
        } else {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot store " + key, e);
            }
        }
    }

    /**
     * Returns null when nothing is stored under the key or the stored value cannot be read back.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> type) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            if (type == JSONObject.class) {
                return (T) new JSONObject(stored);
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            try {
                return (T) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public boolean commit() {
        return editor.commit();
    }

    public void clearObject() {
        editor.clear();
    }
}
