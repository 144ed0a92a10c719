/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Stores Serializable objects (Java serialization, Base64) in SharedPreferences; they read back as their own classes. */
public class SharedPref {
    private final SharedPreferences prefs;

    private SharedPref(Context context) {
        prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }

    public static SharedPref getInstance(Context context) {
        return new SharedPref(context.getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getHashMap(String key) {
        return (HashMap<String, Object>) getObject(key);
    }

    public void putHashMap(String key, HashMap<String, Object> map) {
        putObject(key, map);
    }

    @SuppressWarnings("unchecked")
    public List<Object> getList(String key) {
        return (List<Object>) getObject(key);
    }

    public void putList(String key, List<?> list) {
        putObject(key, new ArrayList<>(list));
    }

    /** Null when nothing is stored or it no longer reads. */
    public Object getObject(String key) {
        String value = prefs.getString(key, null);
        if (value == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void putObject(String key, Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }
}
